/*
 * Lays out a row of four logo icons, each from a named drawable at the same size, with equal gaps
 * before, between and after them across a fixed-height bar. Width, height, icon size and gap are
 * computed in the constructor before initViews adds the icons. onMeasure reports the fixed width
 * and height, and onLayout chains each icon off the right edge of the one before.
 */
package okxx.center;

import android.content.Context;
import android.widget.ImageView;

import okxx.view.StyledViewGroup;
import sdk.util.ResourceUtil;

public class LogoBar extends StyledViewGroup {
    public final ImageView firstLogo;
    public final int height;
    public final ImageView fourthLogo;
    public final int logoSize;
    public final ImageView secondLogo;
    public int spacing;
    public final ImageView thirdLogo;
    public int width;

    /**
     * Uses the caller's width: width and spacing are recomputed from parentWidth before initViews.
     */
    public LogoBar(Context context, int parentWidth) {
        super(context);
        this.firstLogo = new ImageView(getContext());
        this.secondLogo = new ImageView(getContext());
        this.thirdLogo = new ImageView(getContext());
        this.fourthLogo = new ImageView(getContext());
        this.width = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
        this.height = dpToPx(120);
        this.logoSize = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_logo_size");
        // Five gaps share the width left after four icons: with width 1000 and logoSize 150, (1000
        // - 600) / 5 = 80. If four icons are wider than the bar, spacing goes negative and the
        // icons overlap.
        this.spacing = (this.width - (this.logoSize * 4)) / 5;
        this.width = parentWidth;
        this.spacing = (parentWidth - (this.logoSize * 4)) / 5;
        initViews();
    }

    public LogoBar(Context context) {
        super(context);
        this.firstLogo = new ImageView(getContext());
        this.secondLogo = new ImageView(getContext());
        this.thirdLogo = new ImageView(getContext());
        this.fourthLogo = new ImageView(getContext());
        this.width = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
        this.height = dpToPx(120);
        this.logoSize = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_logo_size");
        this.spacing = (this.width - (this.logoSize * 4)) / 5;
        initViews();
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_dialog_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first icon sits one gap from the left, vertically centred in height; with the
        // numbers above, the icons start at x = 80, 310, 540 and 770, leaving 80 after the last.
        layoutAt(this.firstLogo, this.spacing, (this.height / 2) - (this.firstLogo.getMeasuredHeight() / 2));
        // Later icons share the first icon's top and start one gap after the previous icon's right
        // edge, so they must be laid out in this order.
        layoutAt(this.secondLogo, this.firstLogo.getRight() + this.spacing, this.firstLogo.getTop());
        layoutAt(this.thirdLogo, this.secondLogo.getRight() + this.spacing, this.firstLogo.getTop());
        layoutAt(this.fourthLogo, this.thirdLogo.getRight() + this.spacing, this.firstLogo.getTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(this.firstLogo);
        measureChild(this.secondLogo);
        measureChild(this.thirdLogo);
        measureChild(this.fourthLogo);
        setMeasuredDimension(this.width, this.height);
    }

    public final void initViews() {
        addIconWithSize(this.firstLogo, this.logoSize, "bok_png_real_name_with_text");
        addIconWithSize(this.secondLogo, this.logoSize, "bok_png_account_safe_with_text");
        addIconWithSize(this.thirdLogo, this.logoSize, "bok_png_change_password_with_text");
        addIconWithSize(this.fourthLogo, this.logoSize, "bok_png_logout_with_text");
    }
}
