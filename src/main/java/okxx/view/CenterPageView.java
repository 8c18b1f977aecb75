/*
 * Shows a fixed-size page with a bold title, a close icon button at the top right, two dividers
 * and a web view below them. The children are fields that initView adds and that onMeasure
 * measures at their layout-param sizes. onLayout then stacks them top to bottom, reading each top
 * from the bottom of the child laid out just before it, so that order must be kept.
 */
package okxx.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;

public class CenterPageView extends StyledViewGroup {

    public final int pageWidth = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_p_center_page_width");
    public final int pageHeight = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_p_center_page_height");
    /**
     * Leaves 15dp on each side when the web view and bottom divider are centered in the page.
     */
    public final int contentWidth = pageWidth - dpToPx(30);
    public final TextView titleView = new TextView(getContext());
    public final ImageButton closeButton = new ImageButton(getContext());
    public final WebView webView = new WebView(getContext());
    public final View topDivider = new View(getContext());
    public final View bottomDivider = new View(getContext());

    public CenterPageView(Context context) {
        super(context);
        initView();

    }

    public final void initView() {
        addTitle(titleView, ResourceUtil.getStringByName(getContext(), "bok_string_p_center_text"));
        addIconButton(closeButton, "bok_xml_selector_close_base_color");

        initDividers();
        initWebView();
    }

    public final void initWebView() {
        // The height leaves room for the 45dp title, the two 2dp dividers and the 10dp gap (59dp
        // in all), so the web view ends 9dp above the page's bottom edge.
        webView.setLayoutParams(new SizedLayoutParams(contentWidth, pageHeight - dpToPx(68)));
        webView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
        addView(webView);

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(titleView, pageWidth / 2 - titleView.getMeasuredWidth() / 2, 0);
        // The right margin is taken from this view's measured width, which onMeasure sets to
        // pageWidth. The top centers the 30dp icon on the 45dp title row, about 7.5dp down.
        layoutAligned(closeButton, dpToPx(15), titleView.getMeasuredHeight() / 2 - closeButton.getMeasuredHeight() / 2, true);

        layoutAt(topDivider, pageWidth / 2 - topDivider.getMeasuredWidth() / 2, titleView.getBottom());
        layoutAt(bottomDivider, pageWidth / 2 - bottomDivider.getMeasuredWidth() / 2, topDivider.getBottom());
        layoutAt(webView, pageWidth / 2 - webView.getMeasuredWidth() / 2, bottomDivider.getBottom() + dpToPx(10));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must come first, because it sets this view's measured size from the specs, and
        // measureChild uses that size as the bound for the wrap-content title width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(titleView);
        measureChild(closeButton);
        measureChild(topDivider);
        measureChild(bottomDivider);
        measureChild(webView);
        // The page size from the dimension resources is forced here, whatever the parent's specs
        // ask for.
        setMeasuredDimension(pageWidth, pageHeight);
    }

    public final void initDividers() {
        topDivider.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
        topDivider.setBackgroundColor(baseColor);
        addView(topDivider);

        bottomDivider.setLayoutParams(new SizedLayoutParams(contentWidth, dpToPx(2)));
        bottomDivider.setBackgroundColor(baseColor);
        addView(bottomDivider);
    }


    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
    }
}
