/*
 * Reads an activity's decor view to give the float views their screen offset and the area free of
 * cutouts. getInstance builds a new helper on every call, so nothing is cached and each call reads
 * the window's current state. The offset and the safe area are in different coordinates: the first
 * is screen-relative, the second is relative to the window.
 */
package okxx.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen geometry of an activity's window for the float views: where the window sits on the
 * screen, and the part of it that is not covered by a display cutout.
 */
public class DisplayHelper {

    public final Activity activity;

    public DisplayHelper(Activity activity) {
        this.activity = activity;
    }

    public static DisplayHelper getInstance(Activity activity) {
        return new DisplayHelper(activity);
    }

    /**
     * The window's offset on the screen, {x, y}.
     */
    public int[] getLocationOnScreen() {
        int[] location = new int[2];
        activity.getWindow().getDecorView().getLocationOnScreen(location);
        return location;
    }

    /**
     * The window's area in its own coordinates, less the cutout insets. Before the window is laid
     * out, the display size stands in for its size.
     */
    public Rect getSafeArea() {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // An unlaid-out view reports 0. Either size being 0 switches both to the display metrics,
        // so width and height always come from the same source: a width of 0 with a height of 2000
        // still takes both from the display.
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        Rect safeArea = new Rect(0, 0, width, height);
        // Cutout insets exist from API 28; below that, or while the view has no insets attached,
        // the full rectangle is returned. Example: 1080x2340 with a top inset of 80 gives (0, 80,
        // 1080, 2340).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                safeArea.left += cutout.getSafeInsetLeft();
                safeArea.top += cutout.getSafeInsetTop();
                safeArea.right -= cutout.getSafeInsetRight();
                safeArea.bottom -= cutout.getSafeInsetBottom();
            }
        }
        return safeArea;
    }
}
