/*
 * Caps an EditText at 20 characters and removes anything that is not an ASCII letter or digit. On
 * every change it reads the field's whole text and writes back a corrected copy; the owner view
 * only supplies the context for the toast.
 */
package okxx.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.util.ToastUtils;

/**
 * Limits the input to 20 characters and strips everything that is not a letter or digit.
 */
public class InputLengthWatcher implements TextWatcher {
    public final CenterPageView owner;
    public final EditText editText;

    public InputLengthWatcher(CenterPageView owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String input = editText.getText().toString();
        if(input.length() > 20){
            String subStr = input.substring(0, 20);
            // setText notifies this watcher again, so the nested call filters the truncated text
            // before this call moves the cursor and shows the toast.
            editText.setText(subStr);
            editText.setSelection(subStr.length());

            ToastUtils.showToast(owner.getContext(), "字符个数不能超过20个");
            return;
        }

        String r = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(r);
        Matcher m = p.matcher(input);
        String result = m.replaceAll("").trim();
        // Writing back only on a change lets the nested call see equal text and stop; for example,
        // "a b!" becomes "ab".
        if (!input.equals(result)) {
            editText.setText(result);
            editText.setSelection(result.length());
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
