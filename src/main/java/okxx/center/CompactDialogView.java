/*
 * Lays out a full-screen dialog: a LogoBar card centered at the top and, below it, a framed
 * content container almost as wide as the screen. The constructor reads the display size, then
 * creates and adds both views. onMeasure reports the whole screen. onLayout places both views and
 * moves the container's height to whatever its first child reports through getContentHeight().
 */
package okxx.center;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class CompactDialogView extends BaseDialogView {

    /**
     * The last value from the first child's getContentHeight(). While it is 0, onLayout leaves the
     * container height alone.
     */
    public int lastChildHeight;

    public final int screenWidth;

    public final int screenHeight;

    public final LogoBar topCard;

    public final FrameLayout contentContainer;

    public CompactDialogView(Context context) {
        super(context);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.topCard = new LogoBar(getContext());
        this.contentContainer = new FrameLayout(getContext());
        initViews();
    }

    @Override
    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    @Override
    public LogoBar getTopCard() {
        return topCard;
    }

    @Override
    public void applyStyle() {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers on the screen width, not on this view's own bounds; e.g. screenWidth 1080 and a
        // card measured at 1040 wide give left 20.
        layoutAt(topCard, (screenWidth / 2 - topCard.getMeasuredWidth() / 2), 0);
        layoutAt(contentContainer, (screenWidth / 2 - contentContainer.getMeasuredWidth() / 2), topCard.getBottom() + dpToPx(10));
        if (contentContainer.getChildCount() > 0) {
            // The cast throws if the container's first child is not a StyledViewGroup; with no
            // child, lastChildHeight keeps its earlier value.
            StyledViewGroup child = (StyledViewGroup) contentContainer.getChildAt(0);
            lastChildHeight = child.getContentHeight();
        }
        int measuredHeight = contentContainer.getMeasuredHeight();
        // Keep the container at the child's reported height
        if ((0 == measuredHeight) && (0 != lastChildHeight))
            contentContainer.setLayoutParams(new SizedLayoutParams(screenWidth - dpToPx(20), lastChildHeight));

        // setLayoutParams asks for a new layout, so once a later pass measures the container at
        // lastChildHeight this test fails and the resizing stops.
        if ((measuredHeight > 0) && (measuredHeight != lastChildHeight) && (0 != lastChildHeight))
            contentContainer.setLayoutParams(new SizedLayoutParams(screenWidth - dpToPx(20), lastChildHeight));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(topCard);
        measureChild(contentContainer);
        // The view claims the full display size whatever specs are passed in.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    public final void layoutTopCard() {
        topCard.setLayoutParams(new SizedLayoutParams(screenWidth - dpToPx(20), topCard.height));
        setElevation(topCard);
        addView(topCard);
    }

    public final void layoutContentContainer() {
        // Starts at WRAP_CONTENT height; onLayout later fixes it to the child's reported height.
        contentContainer.setLayoutParams(new SizedLayoutParams(screenWidth - dpToPx(20), ViewGroup.LayoutParams.WRAP_CONTENT));
        setElevation(contentContainer);
        contentContainer.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_dialog_bg"));
        addView(contentContainer);
    }

    public final void initViews() {
        layoutTopCard();
        layoutContentContainer();
    }
}
