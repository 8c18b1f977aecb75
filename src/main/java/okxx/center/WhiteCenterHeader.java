/*
 * Variant of the user center header drawn over a background drawable: a white title with a close
 * button, two white 2dp divider lines, then a white logo with account and id lines and two white
 * centre icons. Unlike UserCenterHeader, its widths are based on the full display width less 30dp.
 * Sizes are fixed in the constructor before setupViews adds the children. onMeasure reports
 * screenWidth by headerHeight, and onLayout places each child from edges of ones already laid out.
 */
package okxx.center;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;
import sdk.util.ResourceUtil;

public class WhiteCenterHeader extends StyledViewGroup implements DialogViewHolder  {

    public final TextView accountText;
    public final int centerIconSize;
    public final ImageButton closeButton;
    public final int contentWidth;
    public final ImageView customerIcon;
    public final View dividerBottom;
    public final View dividerTop;
    public final int gapWidth;
    public final int headerHeight;
    public final TextView idText;
    public final int leftSlotWidth;
    public final int logoSize;
    public final ImageView logoView;
    public final int rowHeight;
    public final int screenWidth;
    public final int sectionHeight;
    public final ImageView rebateIcon;
    public final TextView titleText;

    public WhiteCenterHeader(Context context) {
        super(context);
        this.titleText = new TextView(getContext());
        this.closeButton = new ImageButton(getContext());
        this.logoView = new ImageView(getContext());
        this.dividerTop = new View(getContext());
        this.dividerBottom = new View(getContext());
        this.accountText = new TextView(getContext());
        this.idText = new TextView(getContext());
        this.rebateIcon = new ImageView(getContext());
        this.customerIcon = new ImageView(getContext());
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.headerHeight = dpToPx(250);
        this.logoSize = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_logo_size");
        this.centerIconSize = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_other_center_size");
        this.rowHeight = dpToPx(90);
        // Text column width from the full width: e.g. screenWidth 1080, dpToPx(30) giving 90 and
        // logoSize 150: (1080 - 90) * 2 / 3 - 150 = 510.
        this.leftSlotWidth = (((this.screenWidth - dpToPx(30)) * 2) / 3) - this.logoSize;
        // Icon gap from the last third: with centerIconSize 60, (990 / 3 - 120) / 3 = 70.
        this.gapWidth = (((this.screenWidth - dpToPx(30)) / 3) - (this.centerIconSize * 2)) / 3;
        // Not used for this view's own size; WhiteCenterPage places its content frame at this
        // offset, 100dp above the header's 250dp bottom.
        this.sectionHeight = dpToPx(150);
        // Width of the lower divider, leaving 15dp on each side once it is centred.
        this.contentWidth = this.screenWidth - dpToPx(30);
        setupViews();
    }

    @Override
    public TextView getTitleView() {
        return this.titleText;
    }

    @Override
    public ImageButton getCloseButton() {
        return this.closeButton;
    }

    @Override
    public TextView getFooterView() {
        return this.accountText;
    }

    @Override
    public ImageView getIconView() {
        return this.customerIcon;
    }

    @Override
    public TextView getMessageView() {
        return this.idText;
    }

    @Override
    public ImageView getBadgeView() {
        return this.rebateIcon;
    }

    public final void setupViews() {
        addTitle(this.titleText, ResourceUtil.getStringByName(getContext(), "bok_string_user_center_text"));
        this.titleText.setTextColor(Color.WHITE);
        addIconButton(this.closeButton, "bok_xml_selector_close_white");
        setupLabels();
        addIconWithSize(this.logoView, this.logoSize, "bok_png_logo_white");
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_center_port_base_bg"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(this.titleText, (this.screenWidth / 2) - (this.titleText.getMeasuredWidth() / 2), 0);
        layoutAligned(this.closeButton, dpToPx(15), (this.titleText.getMeasuredHeight() / 2) - (this.closeButton.getMeasuredHeight() / 2), true);
        // Both dividers are centred on the screen width, the short one directly under the title
        // and the long one directly under the short one.
        layoutAt(this.dividerTop, (this.screenWidth / 2) - (this.dividerTop.getMeasuredWidth() / 2), this.titleText.getBottom());
        layoutAt(this.dividerBottom, (this.screenWidth / 2) - (this.dividerBottom.getMeasuredWidth() / 2), this.dividerTop.getBottom());
        // Logo aligns with the long divider's left edge, 15dp in, and is centred in a rowHeight
        // band starting 5dp below that divider.
        layoutAt(this.logoView, this.dividerBottom.getLeft(), ((this.dividerBottom.getBottom() + dpToPx(5)) + (this.rowHeight / 2)) - (this.logoView.getMeasuredHeight() / 2));
        // The account and id lines straddle the logo's midline, 2dp above and below it, as in
        // UserCenterHeader.
        layoutAt(this.accountText, this.logoView.getRight() + dpToPx(5), ((this.logoView.getBottom() - (this.logoView.getMeasuredHeight() / 2)) - dpToPx(2)) - this.accountText.getMeasuredHeight());
        layoutAt(this.idText, this.accountText.getLeft(), (this.logoView.getBottom() - (this.logoView.getMeasuredHeight() / 2)) + dpToPx(2));
        // Icons each follow the previous view by gapWidth and share the rebate icon's top.
        layoutAt(this.rebateIcon, this.idText.getRight() + this.gapWidth, (this.logoView.getBottom() - (this.logoView.getMeasuredHeight() / 2)) - (this.rebateIcon.getMeasuredHeight() / 2));
        layoutAt(this.customerIcon, this.rebateIcon.getRight() + this.gapWidth, this.rebateIcon.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(this.titleText);
        measureChild(this.closeButton);
        measureChild(this.dividerTop);
        measureChild(this.dividerBottom);
        measureChild(this.logoView);
        measureChild(this.accountText);
        measureChild(this.idText);
        measureChild(this.rebateIcon);
        measureChild(this.customerIcon);
        setMeasuredDimension(this.screenWidth, this.headerHeight);
    }

    public final void setupLabels() {
        // The short divider is 80dp by 2dp and the long one contentWidth by 2dp; -1 as a colour
        // int is opaque white.
        this.dividerTop.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
        this.dividerTop.setBackgroundColor(-1);
        addView(this.dividerTop);
        this.dividerBottom.setLayoutParams(new SizedLayoutParams(this.contentWidth, dpToPx(2)));
        this.dividerBottom.setBackgroundColor(-1);
        addView(this.dividerBottom);
        // Both text lines start with placeholder text and use leftSlotWidth as their column width.
        addAccountInfo(this.accountText, this.leftSlotWidth, "账号", -1);
        addAccountInfo(this.idText, this.leftSlotWidth, "编号", -1);
        addIconWithSize(this.rebateIcon, this.centerIconSize, "bok_png_rebate_center_white");
        addIconWithSize(this.customerIcon, this.centerIconSize, "bok_png_customer_center_white");
    }
}
