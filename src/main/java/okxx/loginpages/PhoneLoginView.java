/*
 * Builds a fixed-size phone login page whose size comes from dimension resources. It has a title
 * with a back button, two divider bars, phone and code fields, a full-width login button, and an
 * agreement row under it. initView runs once from the constructor and creates every child,
 * including the check box and two texts fetched from base-class getters. The measure and layout
 * passes read those three without a null check. onMeasure measures all ten children and fixes the
 * page size. onLayout stacks the rows downward, each from the bottom of one laid out earlier, so
 * the call order matters.
 */
package okxx.loginpages;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class PhoneLoginView extends StyledViewGroup {
    public final int contentWidth = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
    public final int contentHeight = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_height");

    public final TextView titleView = new TextView(getContext());
    public final ImageButton backButton = new ImageButton(getContext());
    public final EditText phoneInput = new EditText(getContext());
    public final EditText verifyCodeInput = new EditText(getContext());
    public final Button loginButton = new Button(getContext());

    /**
     * These fields are null until initView assigns them. onMeasure and onLayout use them directly,
     * so they depend on the constructor having run initView.
     */
    public CheckBox agreementCheckBox = null;
    public TextView readAgreeText = null;
    public TextView protocolText = null;

    public final View topDivider = new View(getContext());
    public final View bottomDivider = new View(getContext());

    /**
     * This must stay below contentWidth, because initializers run in text order. It leaves
     * dpToPx(15) on each side and is also the bottom divider's width.
     */
    public final int inputWidth = contentWidth - dpToPx(30);

    public PhoneLoginView(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        addTitle(titleView,ResourceUtil.getStringByName(getContext(), "bok_string_phone_login"));
        addIconButton(backButton, "bok_xml_selector_back_base_color");
        addDividers();

        addPaddedInput(phoneInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_phone"));
        addPaddedInput(verifyCodeInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_verify_code"));
        // The number input class brings up a digit keyboard, and of the two fields only the code
        // field gets it here.
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        addStyledButton(loginButton, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_login_base"));

        agreementCheckBox = getCheckbox();
        readAgreeText = getReadAndAgreeTextView();
        protocolText = getProtocolTextView();
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(),"bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(titleView,contentWidth / 2 - titleView.getMeasuredWidth() / 2, 0);
        // Unlike the pages that use layoutAligned for their top-left button, this one places it
        // with plain layoutAt. It sits dpToPx(15) from the left, centered on the title's measured
        // height.
        layoutAt(backButton,dpToPx(15), titleView.getMeasuredHeight() / 2 - backButton.getMeasuredHeight() / 2);

        layoutAt(topDivider, contentWidth / 2 - topDivider.getMeasuredWidth() / 2, titleView.getBottom());
        layoutAt(bottomDivider, contentWidth / 2 - bottomDivider.getMeasuredWidth() / 2, topDivider.getBottom());

        // Both fields and the login button share the left edge (contentWidth - inputWidth) / 2,
        // which is half of dpToPx(30).
        layoutAt(phoneInput, (contentWidth - inputWidth) / 2, bottomDivider.getBottom() + dpToPx(10));
        layoutAt(verifyCodeInput, (contentWidth - inputWidth) / 2, phoneInput.getBottom() + dpToPx(10));

        layoutAt(loginButton, (contentWidth - inputWidth) / 2, verifyCodeInput.getBottom() + dpToPx(15));
        // The agreement row starts dpToPx(5) under the login button. It is centered as a unit by
        // subtracting half the summed widths of its three pieces from the middle.
        layoutAt(agreementCheckBox,
                contentWidth / 2 - (agreementCheckBox.getMeasuredWidth() + readAgreeText.getMeasuredWidth() + protocolText.getMeasuredWidth()) / 2,
                loginButton.getBottom() + dpToPx(5));

        // The read-and-agree text is centered on the check box's midline, and the protocol text
        // follows flush at its right with the same top.
        layoutAt(readAgreeText, agreementCheckBox.getRight(), agreementCheckBox.getBottom() - agreementCheckBox.getMeasuredHeight() / 2 - readAgreeText.getMeasuredHeight() / 2);
        layoutAt(protocolText, readAgreeText.getRight(), readAgreeText.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(titleView);
        measureChild(backButton);
        measureChild(topDivider);
        measureChild(bottomDivider);
        measureChild(phoneInput);
        measureChild(verifyCodeInput);
        measureChild(loginButton);
        measureChild(agreementCheckBox);
        measureChild(readAgreeText);
        measureChild(protocolText);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    /**
     * Adds two 2 dp baseColor bars, one 80 dp wide and one input wide. onLayout stacks them
     * centered directly under the title.
     */
    public final void addDividers() {
        topDivider.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
        topDivider.setBackgroundColor(baseColor);
        addView(topDivider);

        bottomDivider.setLayoutParams(new SizedLayoutParams(inputWidth, dpToPx(2)));
        bottomDivider.setBackgroundColor(baseColor);
        addView(bottomDivider);
    }
}
