/*
 * Builds a fixed-size page with a hardcoded title, a back icon button beside it, two dividers and
 * a WebView below them. The width comes from a dimension resource and the height is a constant.
 * onMeasure measures every child so that onLayout can centre each one and stack it under the
 * bottom of the one above.
 */
package okxx.loginpages;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class BasePageView extends StyledViewGroup {
    public final int pageWidth;
    public final int pageHeight;
    public final int contentWidth;

    public final TextView agreementText;
    public final ImageButton backButton;
    public final WebView webView;

    public final View topDivider, bottomDivider;

    public BasePageView(Context context) {
        super(context);
        pageWidth = (int) ResourceUtil.getDimension(this.getContext(), "bok_dimen_login_page_width");
        // Unlike the width, a constant; the title, both dividers, a dpToPx(10) gap and the
        // dpToPx(220) WebView are stacked inside it.
        pageHeight = dpToPx(290);
        contentWidth = pageWidth - dpToPx(30);

        agreementText = new TextView(this.getContext());
        backButton = new ImageButton(this.getContext());
        webView = new WebView(this.getContext());
        topDivider = new View(this.getContext());
        bottomDivider = new View(this.getContext());

        this.initViews();
    }

    public final void initViews() {
        this.addTitle(agreementText, "用户注册协议");
        this.addIconButton(backButton, "bok_xml_selector_back_base_color");
        this.setupDividers();
        this.setupWebView();
    }

    public final void setupWebView() {
        // contentWidth wide and dpToPx(220) high; onLayout centres it using its measured width.
        this.webView.setLayoutParams(new SizedLayoutParams(contentWidth, dpToPx(220)));
        this.addView(this.webView);
    }

    @Override
    public void applyStyle() {
        this.setBackgroundResource(ResourceUtil.getDrawableId(this.getContext(), "bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(this.agreementText, pageWidth / 2 - this.agreementText.getMeasuredWidth() / 2, 0);
        // Centres the button vertically on the title: a 40px title and a 24px button give a top of
        // 20 - 12 = 8.
        layoutAt(this.backButton, dpToPx(15), this.agreementText.getMeasuredHeight() / 2 - this.backButton.getMeasuredHeight() / 2);
        layoutAt(this.topDivider, pageWidth / 2 - this.topDivider.getMeasuredWidth() / 2, this.agreementText.getBottom());
        layoutAt(this.bottomDivider, pageWidth / 2 - this.bottomDivider.getMeasuredWidth() / 2, this.topDivider.getBottom());
        // Must follow the divider calls, since its top is read from bottomDivider.getBottom().
        layoutAt(this.webView, pageWidth / 2 - this.webView.getMeasuredWidth() / 2, this.bottomDivider.getBottom() + dpToPx(10));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.measureChild(this.agreementText);
        this.measureChild(this.backButton);
        this.measureChild(this.topDivider);
        this.measureChild(this.bottomDivider);
        this.measureChild(this.webView);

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
