/*
 * Lays out a full-screen dialog in halves: a LogoBar card centered in the left half and a framed
 * content container half the screen wide. As in the compact variant, the constructor builds and
 * adds both views, and onMeasure claims the whole display. onLayout moves the container's height
 * to whatever its first child reports through getContentHeight().
 */
package okxx.center;

import android.content.Context;
import android.widget.FrameLayout;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class LargeDialogView extends BaseDialogView {

    public int lastChildHeight;

    public final int screenWidth;

    public final int screenHeight;

    public final LogoBar topCard;

    public final FrameLayout contentContainer;

    public LargeDialogView(Context context) {
        super(context);
        this.lastChildHeight = 0;
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The card is built at the same width its layout params get below, half the screen less
        // dpToPx(20).
        this.topCard = new LogoBar(getContext(), (screenWidth / 2 - dpToPx(20)));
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
        // screenWidth / 4 is the middle of the left half; e.g. a 2400-pixel-wide screen and a card
        // measured at 1100 give left 600 - 550 = 50, at dpToPx(130) from the top.
        layoutAt(topCard, (screenWidth / 4 - topCard.getMeasuredWidth() / 2), dpToPx(130));
        layoutAligned(contentContainer, dpToPx(10), dpToPx(55), true);
        if (contentContainer.getChildCount() > 0) {
            StyledViewGroup child = (StyledViewGroup) contentContainer.getChildAt(0);
            // Records the first child's getContentHeight() value. The cast throws if that child is
            // not a StyledViewGroup.
            lastChildHeight = child.getContentHeight();
        }
        int measuredHeight = contentContainer.getMeasuredHeight();

        // Fall back to the child's last known height until the container has been measured
        if ((0 == measuredHeight) && (0 != lastChildHeight))
            contentContainer.setLayoutParams(new SizedLayoutParams((screenWidth / 2 - dpToPx(20)), lastChildHeight));

        // Once the container has been measured, it follows the child's reported height; a
        // matching height does not set new layout params again.
        if ((measuredHeight > 0) && (measuredHeight != lastChildHeight) && (0 != lastChildHeight))
            contentContainer.setLayoutParams(new SizedLayoutParams(screenWidth / 2 - dpToPx(20), lastChildHeight));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(topCard);
        measureChild(contentContainer);
        // As in the compact view, the reported size ignores the measure specs.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    public final void layoutTopCard() {
        topCard.setLayoutParams(new SizedLayoutParams((screenWidth / 2 - dpToPx(20)), topCard.height));
        setElevation(topCard);
        addView(topCard);
    }

    public final void layoutContentContainer() {
        // Unlike the compact view, the container starts at a fixed height of screenHeight -
        // dpToPx(60) rather than WRAP_CONTENT, so the first test in onLayout only fires if a
        // measure pass yields 0.
        contentContainer.setLayoutParams(new SizedLayoutParams(screenWidth / 2 - dpToPx(20), screenHeight - dpToPx(60)));
        setElevation(contentContainer);
        contentContainer.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_dialog_bg"));
        addView(contentContainer);
    }

    public final void initViews() {
        layoutTopCard();
        layoutContentContainer();
    }
}
