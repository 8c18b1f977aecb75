/*
 * Lays out a full-screen splash with a background view filling the display, a 300dp loading
 * spinner in the center and a rounded skip button near the bottom. The display size is read once
 * in the constructor and used for the background's layout params. onMeasure forces that size as
 * this view's measured size, whatever the parent's specs are. onLayout then centers the background
 * and spinner and places the button.
 */
package okxx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.obmetro.okgame.in.widget.loading.CustomLoadingView;

import sdk.util.LogUtil;

public class SplashLoadingView extends StyledViewGroup {

    /**
     * These start from the resource display metrics; getRealSize replaces them with the size
     * reported by the window manager's default display before any child is sized.
     */
    public int viewGroupWidth = getResources().getDisplayMetrics().widthPixels;
    public int viewGroupHeight = getResources().getDisplayMetrics().heightPixels;
    public final SplashBackgroundView backgroundView = new SplashBackgroundView(getContext());
    public final CustomLoadingView spinner = new CustomLoadingView(getContext(), null);
    public final Button skipButton = new Button(getContext());
    public SplashLoadingView(Context context) {
        super(context);
        initViews();
    }

    private void getRealSize() {
        Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // Display.getRealSize exists only from API 17, so older devices fall back to getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getSize(point);
        } else {
            defaultDisplay.getRealSize(point);
        }

        LogUtil.logDebug("viewGroupWidth = " + viewGroupWidth + ",, viewGroupHeight = " + viewGroupHeight);
        viewGroupWidth = point.x;
        viewGroupHeight = point.y;
        LogUtil.logDebug("viewGroupWidth = " + viewGroupWidth + ",, viewGroupHeight = " + viewGroupHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(backgroundView, (getMeasuredWidth() - backgroundView.getMeasuredWidth()) / 2, (getMeasuredHeight() - backgroundView.getMeasuredHeight()) / 2);
        layoutAt(spinner, (getMeasuredWidth() - spinner.getMeasuredWidth()) / 2, (getMeasuredHeight() - spinner.getMeasuredHeight()) / 2);
        // The skip button is horizontally centered, and its bottom edge sits 50dp above this
        // view's bottom.
        layoutAt(skipButton, (getMeasuredWidth() - skipButton.getMeasuredWidth()) / 2, (getMeasuredHeight() - skipButton.getMeasuredHeight()) - dpToPx(50));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChild(backgroundView);
        measureChild(spinner);
        measureChild(skipButton);
        setMeasuredDimension(viewGroupWidth, viewGroupHeight);
    }

    @Override
    public void applyStyle() {
        // no style
    }

    public final void initViews() {
        // This must run before the children are sized, because the background's layout params read
        // viewGroupWidth and viewGroupHeight.
        getRealSize();

        backgroundView.setLayoutParams(new SizedLayoutParams(viewGroupWidth, viewGroupHeight));
        addView(backgroundView);

        spinner.setLayoutParams(new SizedLayoutParams(dpToPx(300), dpToPx(300)));
        addView(spinner);

        skipButton.setLayoutParams(new SizedLayoutParams(dpToPx(80), buttonHeight));
        int buttonColor = Color.parseColor("#DFDFE0");
        // The corner radius is in raw pixels and is not converted with dpToPx like the other
        // sizes, so the rounding relative to the button changes with screen density.
        int radius = 50;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(buttonColor);
        drawable.setCornerRadius(radius);
        skipButton.setBackground(drawable);
        skipButton.setText("跳过");
        skipButton.setTypeface(Typeface.DEFAULT_BOLD);
        skipButton.setTextColor(Color.BLACK);
        skipButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        skipButton.setGravity(Gravity.CENTER);
        addView(skipButton);
    }
}
