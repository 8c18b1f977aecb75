/*
 * Full-screen page pairing a WhiteCenterHeader with a FrameLayout content area that starts partway
 * down the header. The constructor reads the display size, adjusts it in clampSize and adds the
 * header before the frame, so the frame is drawn above it where they overlap. The header is
 * exposed as the DialogViewHolder and the frame as the content container.
 */
package okxx.center;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import okxx.view.SizedLayoutParams;

public class WhiteCenterPage extends BaseOverlayView {


    public final WhiteCenterHeader header;
    public final FrameLayout contentFrame;
    public int screenWidth;
    public int screenHeight;
    public WhiteCenterPage(Context context) {
        super(context);
        this.header = new WhiteCenterHeader(getContext());
        this.contentFrame = new FrameLayout(getContext());
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        clampSize();
    }


    @Override
    public DialogViewHolder getViewHolder() {
        return header;
    }

    public final void addContentFrame() {
        // Width is the display width; the height is passed as -1 rather than a pixel size.
        this.contentFrame.setLayoutParams(new SizedLayoutParams(this.screenWidth, -1));
        this.contentFrame.setId(View.generateViewId());
        addView(this.contentFrame);
    }

    public final void addHeader() {
        this.header.setLayoutParams(new SizedLayoutParams(this.header.screenWidth, this.header.headerHeight));
        addView(this.header);
    }

    public final void clampSize() {
        // Height becomes the larger display dimension and width stays as read, since
        // min(screenWidth, maxSize) is screenWidth: 1080x2340 stays as is, while 2340x1080 becomes
        // 2340x2340.
        int maxSize = Math.max(this.screenWidth, this.screenHeight);
        this.screenHeight = maxSize;
        this.screenWidth = Math.min(this.screenWidth, maxSize);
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
        layoutAt(this.header, 0, 0);
        // The frame's top is the header's sectionHeight (150dp) while the header is 250dp tall, so
        // the frame overlaps the header's lower 100dp.
        layoutAt(this.contentFrame, 0, this.header.sectionHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(this.header);
        measureChild(this.contentFrame);
        setMeasuredDimension(this.screenWidth, this.screenHeight);
    }


}
