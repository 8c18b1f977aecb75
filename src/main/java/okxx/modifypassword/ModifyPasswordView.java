/*
 * Builds a password-change form whose size comes from the screen width. It has a title line,
 * password and confirm-password fields, a code field with a get-code button beside it, and a
 * modify button. Portrait sizes come from the field initializers, the constructor replaces them in
 * landscape, and setupViews then creates the children with the final widths. onMeasure fixes the
 * view at contentWidth by contentHeight, and getContentHeight reports the same height. onLayout
 * stacks the rows from the edges of the row above, so the layout order must be kept.
 */
package okxx.modifypassword;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class ModifyPasswordView extends StyledViewGroup {
    public int contentWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
    /**
     * The height allows four inputHeight rows (title, two passwords, code) plus the button row and
     * 65 dp of spacing. The portrait gaps of 10, 10, 10, 10 and 15 dp use 55 dp, which leaves 10
     * dp under the button if the children measure at their requested heights.
     */
    public int contentHeight = inputHeight * 4 + buttonHeight + dpToPx(65);
    public int inputWidth = contentWidth - dpToPx(20);
    public int topMargin = dpToPx(10);

    public final TextView titleView = new TextView(getContext());
    public final EditText passwordInput = new EditText(getContext());
    public final EditText confirmPasswordInput = new EditText(getContext());
    public final EditText verifyCodeInput = new EditText(getContext());
    public final Button getCodeButton = new Button(getContext());
    public final Button modifyButton = new Button(getContext());

    public ModifyPasswordView(Context context) {
        super(context);
        Configuration config = context.getResources().getConfiguration();
        // This runs after the field initializers. Landscape uses half the screen width, doubles
        // topMargin to 20 dp, and adds those 10 extra dp to contentHeight.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) //horizontal
        {
            contentWidth = getResources().getDisplayMetrics().widthPixels / 2 - dpToPx(20);
            inputWidth = contentWidth - dpToPx(20);
            topMargin = dpToPx(20);
            contentHeight = inputHeight * 4 + buttonHeight + dpToPx(75);
        }
        // This call must follow the landscape branch, because setupViews reads inputWidth when
        // sizing every child.
        setupViews();
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public void applyStyle() {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(titleView, contentWidth / 2 - titleView.getMeasuredWidth() / 2, topMargin);

        layoutAt(passwordInput, contentWidth / 2 - passwordInput.getMeasuredWidth() / 2, titleView.getBottom() + dpToPx(10));
        // The confirm and code fields take the first password field's left edge. The narrower code
        // field therefore keeps the left column, and the get-code button fills the space to its
        // right.
        layoutAt(confirmPasswordInput, passwordInput.getLeft(), passwordInput.getBottom() + dpToPx(10));
        layoutAt(verifyCodeInput, passwordInput.getLeft(), confirmPasswordInput.getBottom() + dpToPx(10));

        // The button is placed dpToPx(5) right of the code field and centered on that field's
        // midline.
        layoutAt(getCodeButton,
                verifyCodeInput.getRight() + dpToPx(5),
                verifyCodeInput.getBottom() - verifyCodeInput.getMeasuredHeight() / 2 - getCodeButton.getMeasuredHeight() / 2);
        layoutAt(modifyButton, contentWidth / 2 - modifyButton.getMeasuredWidth() / 2, verifyCodeInput.getBottom() + dpToPx(15));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(titleView);
        measureChild(passwordInput);
        measureChild(confirmPasswordInput);
        measureChild(verifyCodeInput);
        measureChild(getCodeButton);
        measureChild(modifyButton);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    public final void setupViews() {
        titleView.setText(ResourceUtil.getStringByName(getContext(), "bok_string_phone_tip_text"));
        // The title takes an input-sized slot, so its height matches the row budget in
        // contentHeight. Its text is centered in baseColor at 16 sp.
        titleView.setLayoutParams(new SizedLayoutParams(inputWidth, inputHeight));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(baseColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);

        addPaddedInput(passwordInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_password"));
        addAlphaNumericWatcher(passwordInput);
        passwordInput.setGravity(Gravity.CENTER);

        addPaddedInput(confirmPasswordInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_password_again"));
        addAlphaNumericWatcher(confirmPasswordInput);
        confirmPasswordInput.setGravity(Gravity.CENTER);

        addPaddedInput(verifyCodeInput, inputWidth * 2 / 3, ResourceUtil.getStringByName(getContext(), "bok_string_input_verify_code"));
        verifyCodeInput.setGravity(Gravity.CENTER);

        // Example: with inputWidth 1000 and dpToPx(5)=10, the code field gets 666 px and the
        // button 323 px. With the 10 px gap the row spans 999 px because both divisions truncate.
        addStyledButton(getCodeButton, inputWidth / 3 - dpToPx(5), ResourceUtil.getStringByName(getContext(), "bok_string_get_verify_code"));
        addStyledButton(modifyButton, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_modify_text"));
    }
}
