/*
 * Draws the top of the user center: a full-width coloured title bar with a close button, then a
 * row holding a logo, account and id text lines, and two centre icons. Sizes are derived from the
 * display width in the constructor before setupViews and setupLabels add the children. onLayout
 * places each child relative to ones already laid out. As a DialogViewHolder it hands out the
 * title, close button, the two text lines and the two icons to code that fills or wires them.
 */
package okxx.center;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;
import sdk.util.ResourceUtil;

public class UserCenterHeader extends StyledViewGroup implements DialogViewHolder {
    public final TextView accountText;
    public final TextView idText;
    public final int centerIconSize;
    public final ImageButton closeButton;
    public final ImageView customerIcon;
    public final int gapWidth;
    public final int headerHeight;
    public final int leftSlotWidth;
    public final int logoSize;
    public final ImageView logoView;
    public final int rowHeight;
    public final int screenWidth;
    public final ImageView rebateIcon;
    public final TextView titleText;

    public UserCenterHeader(Context context) {
        super(context);
        dpToPx(150); // result unused
        this.titleText = new TextView(getContext());
        this.closeButton = new ImageButton(getContext());
        this.logoView = new ImageView(getContext());
        dpToPx(30); // result unused
        this.accountText = new TextView(getContext());
        this.idText = new TextView(getContext());
        this.rebateIcon = new ImageView(getContext());
        this.customerIcon = new ImageView(getContext());
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.headerHeight = dpToPx(250);
        this.logoSize = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_logo_size");
        this.centerIconSize = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_other_center_size");
        this.rowHeight = dpToPx(90);
        // Text column width is two thirds of half the screen less 30dp, minus the logo; e.g.
        // screenWidth 1080, dpToPx(30) giving 90 and logoSize 150: (540 - 90) * 2 / 3 - 150 = 150.
        this.leftSlotWidth = (((this.screenWidth / 2 - dpToPx(30)) * 2) / 3) - this.logoSize;
        // Gap before and between the two icons: the remaining third less both icons, split in
        // three; with the same numbers and centerIconSize 60, (450 / 3 - 120) / 3 = 10.
        this.gapWidth = (((this.screenWidth / 2 - dpToPx(30)) / 3) - (this.centerIconSize * 2)) / 3;
        setupViews();
    }

    public final void setupViews() {
        this.titleText.setText(ResourceUtil.getStringByName(getContext(), "bok_string_user_center_text"));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        this.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Title spans the whole display width at the inherited titleHeight, with white centred
        // text on the base colour resource.
        this.titleText.setLayoutParams(new SizedLayoutParams(this.screenWidth, this.titleHeight));
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextColor(Color.WHITE);
        this.titleText.setBackgroundColor(Color.parseColor(ResourceUtil.getColorString(getContext(), "bok_color_base")));
        addView(this.titleText);
        addIconButton(this.closeButton, "bok_xml_selector_close_white");
        setupLabels();
        addIconWithSize(this.logoView, this.logoSize, "bok_png_logo");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Title is centred horizontally at the top; the close button is vertically centred within
        // the title's height and passed a 15dp offset with the flag set.
        layoutAt(this.titleText, (this.screenWidth / 2) - (this.titleText.getMeasuredWidth() / 2), 0);
        layoutAligned(this.closeButton, dpToPx(15), (this.titleText.getMeasuredHeight() / 2) - (this.closeButton.getMeasuredHeight() / 2), true);
        // Logo starts 15dp from the left and is vertically centred in a rowHeight band directly
        // under the title, so its centre sits 45dp below the title.
        layoutAt(this.logoView, dpToPx(15), (this.titleText.getBottom() + (this.rowHeight / 2)) - (this.logoView.getMeasuredHeight() / 2));
        // The account line ends 2dp above the logo's vertical centre and the id line starts 2dp
        // below it, so the two lines straddle the logo's midline.
        layoutAt(this.accountText, this.logoView.getRight() + dpToPx(5), ((this.logoView.getBottom() - (this.logoView.getMeasuredHeight() / 2)) - dpToPx(2)) - this.accountText.getMeasuredHeight());
        layoutAt(this.idText, this.accountText.getLeft(), (this.logoView.getBottom() - (this.logoView.getMeasuredHeight() / 2)) + dpToPx(2));
        // The rebate icon follows the id text's right edge by gapWidth, centred on the logo's
        // midline; the customer icon follows it by another gapWidth at the same top.
        layoutAt(this.rebateIcon, this.idText.getRight() + this.gapWidth, (this.logoView.getBottom() - (this.logoView.getMeasuredHeight() / 2)) - (this.rebateIcon.getMeasuredHeight() / 2));
        layoutAt(this.customerIcon, this.rebateIcon.getRight() + this.gapWidth, this.rebateIcon.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(this.titleText);
        measureChild(this.closeButton);
        measureChild(this.logoView);
        measureChild(this.accountText);
        measureChild(this.idText);
        measureChild(this.rebateIcon);
        measureChild(this.customerIcon);
        setMeasuredDimension(this.screenWidth, this.headerHeight);
    }

    public final void setupLabels() {
        addAccountInfo(this.accountText, this.leftSlotWidth, "账号", -1);
        addAccountInfo(this.idText, this.leftSlotWidth, "编号", -1);
        addIconWithSize(this.rebateIcon, this.centerIconSize, "bok_png_rebate_center_black");
        addIconWithSize(this.customerIcon, this.centerIconSize, "bok_png_customer_center_black");
    }

    /**
     * Holder mapping: the message view is the id line, the footer is the account line, the icon is
     * the customer icon and the badge is the rebate icon.
     */
    @Override
    public TextView getMessageView() {
        return idText;
    }

    @Override
    public void applyStyle() {

    }

    @Override
    public TextView getTitleView() {
        return titleText;
    }

    @Override
    public ImageButton getCloseButton() {
        return closeButton;
    }

    @Override
    public TextView getFooterView() {
        return accountText;
    }

    @Override
    public ImageView getIconView() {
        return customerIcon;
    }

    @Override
    public ImageView getBadgeView() {
        return rebateIcon;
    }
}
