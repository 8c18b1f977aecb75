/*
 * Builds a bind-phone form whose size comes from the screen width. The form has a phone field, a
 * verification-code field with a get-code button beside it, and a bind button. The field
 * initializers set portrait sizes, the constructor replaces them in landscape, and only then does
 * setupViews create the children with those widths. onMeasure fixes the view at contentWidth by
 * totalHeight. onLayout then stacks the rows, placing each one from the edges of a view laid out
 * earlier in the same pass, so the layout calls must keep their order.
 */
package okxx.bindphone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;

public class BindPhoneView extends StyledViewGroup {
    public int contentWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
    public int inputWidth = contentWidth - dpToPx(20);
    public int topMargin = dpToPx(10);
    /**
     * The height allows two input rows, one button row and dpToPx(45) of spacing. In portrait the
     * gaps are a 10 dp top margin, 10 dp and 15 dp, which leaves 10 dp under the bind button if
     * each child measures at its requested height.
     */
    public int totalHeight = inputHeight * 2 + buttonHeight + dpToPx(45);

    public final EditText phoneInput = new EditText(getContext());
    public final EditText verifyCodeInput = new EditText(getContext());
    public final Button getCodeButton = new Button(getContext());
    public final Button bindButton = new Button(getContext());

    public BindPhoneView(Context context) {
        super(context);
        Configuration config = context.getResources().getConfiguration();
        // This runs after the field initializers, so it overwrites their portrait values.
        // Landscape uses half the screen width and a 20 dp top margin, and adds those extra 10 dp
        // to totalHeight.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) //horizontal
        {
            contentWidth = getResources().getDisplayMetrics().widthPixels / 2 - dpToPx(20);
            inputWidth = contentWidth - dpToPx(20);
            topMargin = dpToPx(20);
            totalHeight = inputHeight * 2 + buttonHeight + dpToPx(55);
        }
        setupViews();
    }

    @Override
    public int getContentHeight() {
        return totalHeight;
    }

    @Override
    public void applyStyle() {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(phoneInput, contentWidth / 2 - phoneInput.getMeasuredWidth() / 2, topMargin);
        layoutAt(verifyCodeInput, phoneInput.getLeft(), phoneInput.getBottom() + dpToPx(10));

        // The button sits dpToPx(5) right of the code field and is centered on that field's
        // midline, since its top is the field bottom minus half the field height minus half the
        // button height.
        layoutAt(getCodeButton,
                verifyCodeInput.getRight() + dpToPx(5),
                verifyCodeInput.getBottom() - verifyCodeInput.getMeasuredHeight() / 2 - getCodeButton.getMeasuredHeight() / 2);
        layoutAt(bindButton, contentWidth / 2 - bindButton.getMeasuredWidth() / 2, verifyCodeInput.getBottom() + dpToPx(15));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(phoneInput);
        measureChild(verifyCodeInput);
        measureChild(getCodeButton);
        measureChild(bindButton);
        setMeasuredDimension(contentWidth, totalHeight);
    }

    public final void setupViews() {
        addPaddedInput(phoneInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_phone"));
        phoneInput.setGravity(Gravity.CENTER);
        // Example: with a 1080 px screen, dpToPx(20)=40 and dpToPx(5)=10, inputWidth is 1000. The
        // code field then asks for 666 px and the button for 323 px, so with the 10 px gap the row
        // spans 999 px because both divisions truncate.
        addPaddedInput(verifyCodeInput, inputWidth * 2 / 3, ResourceUtil.getStringByName(getContext(), "bok_string_input_verify_code"));
        verifyCodeInput.setGravity(Gravity.CENTER);
        addStyledButton(getCodeButton, inputWidth / 3 - dpToPx(5), ResourceUtil.getStringByName(getContext(), "bok_string_get_verify_code"));
        addStyledButton(bindButton, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_bind_text"));
    }
}
