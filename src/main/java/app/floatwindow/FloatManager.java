package app.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Holds at most one floating view for the whole process, shared through static fields so any
 * activity can show or remove it.
 */
public class FloatManager {
    public static WindowManager windowManager;

    public static FloatView floatView;

    public static WindowManager.LayoutParams layoutParams;

    public static WindowManager getWindowManager(Context context) {
        // Taken from the context passed each time, so the view hangs on that activity's window.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    public static void removeLater(final Context context) {
        FloatView view = floatView;
        if (view != null) {
            // Posting to the view's queue delays the removal until the current UI callback, such
            // as a dialog click, has returned.
            view.post(new Runnable() {
                @Override
                public void run() {
                    remove(context, false);
                }
            });
        }
    }


    public static void show(final Activity context) {
        try {
            if (context.isFinishing()) {
                return;
            }
            WindowManager windowManager = getWindowManager(context);
            Rect rect = new Rect();
            context.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(rect);
            int windowHeight = rect.bottom - rect.top;
            // Calling show again while a view exists does nothing.
            if (floatView == null) {
                floatView = new FloatView(context);
                // An age other than 1, 2 or 3 builds an empty view, which is not shown.
                if (floatView.getChildCount() == 0) {
                    floatView = null;
                    return;
                }
                // Params outlive the view unless remove is called with resetParams, so a
                // shown-again view keeps its last position.
                if (layoutParams == null) {
                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    // Not focusable and not touch modal, so touches outside the bubble still reach
                    // the activity below.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.width = FloatView.width;
                    layoutParams.height = FloatView.height;
                    // Start at the right edge of the safe area, a sixth of the way down
                    layoutParams.x = floatView.getWindowSafeArea().right - FloatView.width;
                    // For example, a visible frame 1800 px tall gives y = 300.
                    layoutParams.y = windowHeight / 6;
                }
                // Kept params still hold the last activity's window token; this activity's
                // window manager fills in its own when the token is empty.
                layoutParams.token = null;
                floatView.setParams(layoutParams);
                windowManager.addView(floatView, layoutParams);
                // Set only after addView returns, so animator updates never touch a window that
                // was not added.
                floatView.setAttachedToWindow(true);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed; the caller is never told that show failed.
            e.printStackTrace();
            // A view that never reached the window is dropped, so a later show can try again.
            if (floatView != null && !floatView.attachedToWindow) {
                floatView = null;
            }
        }
    }


    /**
     * Shows the view again for the activity, so it picks up the current age type.
     */
    public static void update(Activity activity) {
        remove(activity, false);
        show(activity);
    }

    /**
     * Synchronized and a no-op when nothing is shown, so repeated calls are harmless.
     */
    public static synchronized void remove(Context context, boolean resetParams) {
        if (floatView != null) {
            // A pending hide countdown would move the removed view.
            if (floatView.hideTimer != null) {
                floatView.hideTimer.cancel();
            }
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatView);
            floatView = null;
            if (resetParams) {
                layoutParams = null;
            }
        }
    }
}
