/*
 * Builds a fixed-size account switch page. From top to bottom it holds a centred title over two
 * dividers, an empty hint line, a login button, a phone login label, a hidden visitor login label
 * and an agreement row. The constructor reads the page size from dimension resources, creates the
 * children and leaves initViews to add them. onMeasure measures every child, then onLayout stacks
 * them, taking each child's top from the bottom of the one above, so the layout calls must keep
 * their order.
 */
package okxx.loginpages;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class AccountSwitchPageView extends StyledViewGroup {

    public final int pageWidth;
    public final int pageHeight;
    /**
     * Shared width of the hint, login button and bottom divider; placing them at (pageWidth -
     * contentWidth) / 2 leaves a dpToPx(15) margin on each side.
     */
    public final int contentWidth;

    public final TextView titleText;
    public final TextView hintText;
    public final Button loginButton;
    public final TextView phoneLoginText, visitorLoginText;
    /**
     * Not final because the constructor leaves these null and initViews assigns them; onMeasure
     * and onLayout dereference them, so initViews must have run first.
     */
    public CheckBox agreeCheckBox;
    public TextView agreeText, protocolText;

    public final View topDivider, bottomDivider;

    public AccountSwitchPageView(Context context) {
        super(context);
        pageWidth = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
        pageHeight = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_height");
        contentWidth = pageWidth - dpToPx(30);

        titleText = new TextView(getContext());
        hintText = new TextView(getContext());
        loginButton = new Button(getContext());
        phoneLoginText = new TextView(getContext());
        visitorLoginText = new TextView(getContext());
        agreeCheckBox = null;
        agreeText = null;
        protocolText = null;
        topDivider = new View(getContext());
        bottomDivider = new View(getContext());

        // Called last because initViews reads contentWidth and the children created above.
        this.initViews();
    }

    public final void initViews() {
        this.addTitle(titleText, ResourceUtil.getStringByName(getContext(), "bok_string_account_switch"));
        this.setupDividers();
        this.addFieldText(hintText, contentWidth, "");
        this.addStyledButton(loginButton, contentWidth, ResourceUtil.getStringByName(getContext(), "bok_string_login_base"));
        this.addLabel(phoneLoginText, ResourceUtil.getStringByName(getContext(), "bok_string_phone_login"));
        this.addLabel(visitorLoginText, ResourceUtil.getStringByName(getContext(), "bok_string_visitor_login"));
        visitorLoginText.setVisibility(View.GONE);
        this.agreeCheckBox = this.getCheckbox();
        this.agreeText = this.getReadAndAgreeTextView();
        this.protocolText = this.getProtocolTextView();
    }

    @Override
    public void applyStyle() {
        this.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centred as pageWidth / 2 minus half the measured width: a 100px title on a 300px page
        // starts at x = 100.
        layoutAt(this.titleText, pageWidth / 2 - this.titleText.getMeasuredWidth() / 2, 0);
        layoutAt(this.topDivider, pageWidth / 2 - this.topDivider.getMeasuredWidth() / 2, this.titleText.getBottom());
        layoutAt(this.bottomDivider, pageWidth / 2 - this.bottomDivider.getMeasuredWidth() / 2, this.topDivider.getBottom());
        layoutAt(this.hintText, (pageWidth - contentWidth) / 2, this.bottomDivider.getBottom() + dpToPx(10));
        layoutAt(this.loginButton, (pageWidth - contentWidth) / 2, this.hintText.getBottom() + dpToPx(10));
        layoutAt(this.phoneLoginText, (pageWidth - this.phoneLoginText.getMeasuredWidth()) / 2, this.loginButton.getBottom() + dpToPx(10));
        layoutAligned(this.visitorLoginText, dpToPx(15), this.phoneLoginText.getTop(), true);
        // The three agreement views are centred as one row: on a 300px page with widths 40, 100
        // and 60, the checkbox starts at 150 - 100 = 50, the agree text at 90 and the protocol
        // text at 190.
        layoutAt(this.agreeCheckBox, pageWidth / 2 - (this.agreeCheckBox.getMeasuredWidth() + this.agreeText.getMeasuredWidth() + this.protocolText.getMeasuredWidth()) / 2,
                this.phoneLoginText.getBottom() + dpToPx(10));
        // The checkbox's vertical centre less half the text height, so the text sits centred on
        // the checkbox.
        layoutAt(this.agreeText, this.agreeCheckBox.getRight(),
                this.agreeCheckBox.getBottom() - this.agreeCheckBox.getMeasuredHeight() / 2 - agreeText.getMeasuredHeight() / 2);
        layoutAt(this.protocolText, agreeText.getRight(), agreeText.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every child is measured first because onLayout reads measured sizes; the page's own size
        // is then fixed regardless of the specs.
        this.measureChild(this.titleText);
        this.measureChild(this.topDivider);
        this.measureChild(this.bottomDivider);
        this.measureChild(this.hintText);
        this.measureChild(this.loginButton);
        this.measureChild(this.phoneLoginText);
        this.measureChild(this.visitorLoginText);
        this.measureChild(this.agreeCheckBox);
        this.measureChild(this.agreeText);
        this.measureChild(this.protocolText);

        this.setMeasuredDimension(pageWidth, pageHeight);
    }

    public final void setupDividers() {
        topDivider.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
        topDivider.setBackgroundColor(baseColor);
        this.addView(topDivider);
        bottomDivider.setLayoutParams(new SizedLayoutParams(this.contentWidth, dpToPx(2)));
        bottomDivider.setBackgroundColor(baseColor);
        this.addView(bottomDivider);
    }
}
