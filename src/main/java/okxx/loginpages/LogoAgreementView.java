/*
 * Builds a fixed-size entry page whose size comes from dimension resources. It holds a logo image,
 * a phone field, a full-width get-code button, an account-login label with a hidden visitor-login
 * label, and an agreement row. That row is a check box, a read-and-agree text and a protocol text.
 * initView fills every child, including the three agreement fields obtained from base-class
 * getters, before onMeasure and onLayout read them. onLayout places each row from the bottom of
 * the row above it.
 */
package okxx.loginpages;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class LogoAgreementView extends StyledViewGroup {
    public final int contentWidth = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
    public final int contentHeight = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_height");
    public final ImageView logoImage = new ImageView(getContext());
    public final EditText phoneInput = new EditText(getContext());
    public final Button getCodeButton = new Button(getContext());
    public final TextView accountLoginLabel = new TextView(getContext());
    public final TextView visitorLoginLabel = new TextView(getContext());

    /**
     * These fields start as null and are set by initView. onMeasure and onLayout dereference them
     * without checks, so initView must run before the first measure pass, which the constructor
     * ensures.
     */
    public CheckBox agreementCheckBox = null;
    public TextView readAgreeText = null;
    public TextView protocolText = null;

    /**
     * This must stay below contentWidth, because initializers run in text order. It leaves
     * dpToPx(15) on each side.
     */
    public final int inputWidth = contentWidth - dpToPx(30);

    public LogoAgreementView(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        setupLogo();
        addInput(phoneInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_phone"));
        addStyledButton(getCodeButton, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_get_verify_code"));
        addLabel(accountLoginLabel, ResourceUtil.getStringByName(getContext(), "bok_string_account_login"));
        addLabel(visitorLoginLabel, ResourceUtil.getStringByName(getContext(), "bok_string_visitor_login"));
        // The label is set to GONE, so it is hidden and takes no space, yet onMeasure and onLayout
        // still measure and place it explicitly.
        visitorLoginLabel.setVisibility(View.GONE);

        agreementCheckBox = getCheckbox();
        readAgreeText = getReadAndAgreeTextView();
        protocolText = getProtocolTextView();
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(logoImage, contentWidth / 2 - logoImage.getMeasuredWidth() / 2, dpToPx(18));

        layoutAt(phoneInput, (contentWidth - inputWidth) / 2, logoImage.getBottom() + dpToPx(10));
        layoutAt(getCodeButton, (contentWidth - inputWidth) / 2, phoneInput.getBottom() + dpToPx(10));

        layoutAt(accountLoginLabel, (contentWidth - accountLoginLabel.getMeasuredWidth()) / 2, getCodeButton.getBottom() + dpToPx(10));
        // The visitor label takes the account label's top so both sit on one line. It is placed
        // dpToPx(15) in through layoutAligned with the flag set.
        layoutAligned(visitorLoginLabel, dpToPx(15), accountLoginLabel.getTop(), true);

        // Centers the whole agreement row as a unit. For example, contentWidth 600 with pieces 40,
        // 200 and 160 px wide gives 300 - 400 / 2 = 100, so the row spans 100 to 500.
        layoutAt(agreementCheckBox,
                contentWidth / 2 - (agreementCheckBox.getMeasuredWidth() + readAgreeText.getMeasuredWidth() + protocolText.getMeasuredWidth()) / 2,
                accountLoginLabel.getBottom() + dpToPx(10));
        // The text is centered on the check box's midline. protocolText reuses this top and starts
        // at this text's right edge, so the two texts line up.
        layoutAt(readAgreeText, agreementCheckBox.getRight(), agreementCheckBox.getBottom() - agreementCheckBox.getMeasuredHeight() / 2 - readAgreeText.getMeasuredHeight() / 2);
        layoutAt(protocolText, readAgreeText.getRight(), readAgreeText.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(logoImage);
        measureChild(phoneInput);
        measureChild(getCodeButton);
        measureChild(accountLoginLabel);
        measureChild(visitorLoginLabel);
        measureChild(agreementCheckBox);
        measureChild(readAgreeText);
        measureChild(protocolText);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    public final void setupLogo() {
        // The logo has a fixed 155 by 30 dp size. onLayout centers it horizontally, dpToPx(18)
        // from the top.
        logoImage.setLayoutParams(new SizedLayoutParams(dpToPx(155), dpToPx(30)));
        logoImage.setImageDrawable(getDrawableByName("bok_png_cp_logo"));
        addView(logoImage);
    }
}
