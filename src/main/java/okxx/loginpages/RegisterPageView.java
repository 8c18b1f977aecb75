/*
 * Builds a fixed-size registration page with a centred title and back button, two dividers,
 * account and password inputs, a random account button and a register button in one row, and an
 * agreement row. The constructor reads the page size, derives contentWidth and buttonWidth, and
 * then calls initViews to add the children. onMeasure measures all of them, then onLayout places
 * each one under the bottom of the view above, so the layout calls depend on their order.
 */
package okxx.loginpages;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class RegisterPageView extends StyledViewGroup {
    public final int pageWidth;
    public final int pageHeight;
    public final int contentWidth;
    public final int buttonWidth;

    public final TextView titleText;
    public final ImageButton backButton;
    public final EditText accountInput, passwordInput;
    public final Button randomAccountButton, registerButton;
    /**
     * Not final because the constructor sets them null and initViews assigns them; onMeasure and
     * onLayout dereference them.
     */
    public CheckBox agreeCheckBox;
    public TextView agreeText, protocolText;

    public final View topDivider, bottomDivider;

    public RegisterPageView(Context context) {
        super(context);
        pageWidth = (int) ResourceUtil.getDimension(this.getContext(), "bok_dimen_login_page_width");
        pageHeight = (int) ResourceUtil.getDimension(this.getContext(), "bok_dimen_login_page_height");
        contentWidth = pageWidth - dpToPx(30);
        // This is half the content width less 10dp, so two buttons side by side total contentWidth
        // minus 20dp. For example, with pageWidth 300px at 1px per dp, contentWidth is 270 and
        // buttonWidth is 125.
        buttonWidth = contentWidth / 2 - dpToPx(10);

        titleText = new TextView(this.getContext());
        backButton = new ImageButton(this.getContext());
        accountInput = new EditText(this.getContext());
        passwordInput = new EditText(this.getContext());
        randomAccountButton = new Button(this.getContext());
        registerButton = new Button(this.getContext());
        agreeCheckBox = null;
        agreeText = null;
        protocolText = null;
        topDivider = new View(this.getContext());
        bottomDivider = new View(this.getContext());

        // Called last because initViews reads contentWidth, buttonWidth and the children created
        // above.
        this.initViews();
    }

    public final void initViews() {
        this.addTitle(titleText, ResourceUtil.getStringByName(getContext(), "bok_string_account_register_text"));
        this.addIconButton(backButton, "bok_xml_selector_back_base_color");
        this.setupDividers();
        this.addPaddedInput(accountInput, this.contentWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_account"));
        // Each input gets its own addAlphaNumericWatcher call right after it is added.
        this.addAlphaNumericWatcher(accountInput);
        this.addPaddedInput(passwordInput, this.contentWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_password"));
        this.addAlphaNumericWatcher(passwordInput);
        this.addStyledButton(randomAccountButton, buttonWidth, ResourceUtil.getStringByName(getContext(), "bok_string_random_account_text"));
        this.addStyledButton(registerButton, buttonWidth, ResourceUtil.getStringByName(getContext(), "bok_string_register_text"));
        agreeCheckBox = this.getCheckbox();
        agreeText = this.getReadAndAgreeTextView();
        protocolText = this.getProtocolTextView();
    }

    @Override
    public void applyStyle() {
        this.setBackgroundResource(ResourceUtil.getDrawableId(this.getContext(), "bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(this.titleText, pageWidth / 2 - this.titleText.getMeasuredWidth() / 2, 0);
        // Centres the back button vertically on the title: a 40px title and a 24px button give a
        // top of 8.
        layoutAt(this.backButton, dpToPx(15), this.titleText.getMeasuredHeight() / 2 - this.backButton.getMeasuredHeight() / 2);
        layoutAt(this.topDivider, pageWidth / 2 - this.topDivider.getMeasuredWidth() / 2, this.titleText.getBottom());
        layoutAt(this.bottomDivider, pageWidth / 2 - this.bottomDivider.getMeasuredWidth() / 2, this.topDivider.getBottom());
        // The inputs start dpToPx(15) from the left edge, as (pageWidth - contentWidth) / 2, and
        // sit dpToPx(10) apart.
        layoutAt(this.accountInput, (pageWidth - contentWidth) / 2, this.bottomDivider.getBottom() + dpToPx(10));
        layoutAt(this.passwordInput, (pageWidth - contentWidth) / 2, this.accountInput.getBottom() + dpToPx(10));
        layoutAt(this.randomAccountButton, (pageWidth - contentWidth) / 2, this.passwordInput.getBottom() + dpToPx(15));
        // Shares randomAccountButton's top so that the two buttons form one row; its x comes from
        // layoutAligned with the same side offset.
        layoutAligned(this.registerButton, (pageWidth - contentWidth) / 2, this.randomAccountButton.getTop(), true);
        // The checkbox, agree text and protocol text are centred as one row dpToPx(5) below the
        // buttons: on a 300px page with widths 40, 100 and 60, the checkbox starts at 50.
        layoutAt(this.agreeCheckBox, pageWidth / 2 - (this.agreeCheckBox.getMeasuredWidth() + this.agreeText.getMeasuredWidth() + this.protocolText.getMeasuredWidth()) / 2,
                this.randomAccountButton.getBottom() + dpToPx(5));
        // The checkbox's vertical centre less half the text height, so the text lines up with the
        // checkbox.
        layoutAt(this.agreeText, this.agreeCheckBox.getRight(),
                this.agreeCheckBox.getBottom() - this.agreeCheckBox.getMeasuredHeight() / 2 - agreeText.getMeasuredHeight() / 2);
        layoutAt(this.protocolText, agreeText.getRight(), agreeText.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // All eleven children are measured because onLayout reads every measured size.
        this.measureChild(this.titleText);
        this.measureChild(this.backButton);
        this.measureChild(this.topDivider);
        this.measureChild(this.bottomDivider);
        this.measureChild(this.accountInput);
        this.measureChild(this.passwordInput);
        this.measureChild(this.randomAccountButton);
        this.measureChild(this.registerButton);
        this.measureChild(this.agreeCheckBox);
        this.measureChild(this.agreeText);
        this.measureChild(this.protocolText);

        this.setMeasuredDimension(pageWidth, pageHeight);
    }

    /**
     * Adds a dpToPx(80) line and a contentWidth line, both dpToPx(2) high in baseColor; onLayout
     * puts the short one under the title and the long one under it.
     */
    public final void setupDividers() {
        topDivider.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
        topDivider.setBackgroundColor(baseColor);
        this.addView(topDivider);
        bottomDivider.setLayoutParams(new SizedLayoutParams(this.contentWidth, dpToPx(2)));
        bottomDivider.setBackgroundColor(baseColor);
        this.addView(bottomDivider);
    }
}
