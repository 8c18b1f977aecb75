/*
 * Full-screen user center page that stacks a UserCenterHeader and a FrameLayout content area, both
 * laid out at the origin. The constructor reads the display size, adjusts it in clampSize and adds
 * the header before the content frame, so the frame comes later in child order. It exposes the
 * header as its DialogViewHolder and the frame as the content container, and measures itself to
 * screenWidth by screenHeight.
 */
package okxx.center;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import okxx.view.SizedLayoutParams;

public class CenterPageLayout extends BaseOverlayView {
    public final UserCenterHeader header;
    public final FrameLayout contentFrame;
    public int screenWidth;
    public int screenHeight;

    public CenterPageLayout(Context context) {
        super(context);
        this.header = new UserCenterHeader(getContext());
        this.contentFrame = new FrameLayout(getContext());
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Must come after the display size is read, since clampSize resizes it and the children
        // are sized from it.
        clampSize();
    }


    @Override
    public DialogViewHolder getViewHolder() {
        return header;
    }

    public final void addContentFrame() {
        // The frame is sized to the adjusted screen size and gets a generated id so it can be
        // referred to by id.
        contentFrame.setLayoutParams(new SizedLayoutParams(this.screenWidth, this.screenHeight));
        contentFrame.setId(View.generateViewId());
        addView(this.contentFrame);
    }

    public final void addHeader() {
        // Sized from the header's own public screenWidth and headerHeight, not from this page's
        // adjusted size.
        header.setLayoutParams(new SizedLayoutParams(header.screenWidth, header.headerHeight));
        addView(this.header);
    }

    public final void clampSize() {
        // Width becomes the larger display dimension and height stays as read, because
        // min(maxSize, screenHeight) is screenHeight; e.g. 1080x2340 becomes 2340x2340, while
        // 2340x1080 stays 2340x1080.
        int maxSize = Math.max(this.screenWidth, this.screenHeight);
        this.screenWidth = maxSize;
        this.screenHeight = Math.min(maxSize, this.screenHeight);
        addHeader();
        addContentFrame();
    }

    @Override
    public FrameLayout getContentContainer() {
        return contentFrame;
    }


    @Override
    public void applyStyle() {
        setBackgroundColor(Color.parseColor("#F5F5F5"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children start at (0, 0), so the content frame, added after the header, lies over
        // it in drawing order.
        layoutAt(this.header, 0, 0);
        layoutAt(this.contentFrame, 0, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(this.header);
        measureChild(this.contentFrame);
        setMeasuredDimension(this.screenWidth, this.screenHeight);
    }
}
