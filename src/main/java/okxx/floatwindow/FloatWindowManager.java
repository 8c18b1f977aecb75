/*
 * Shows, hides and removes a single floating button over the current activity and keeps its window
 * parameters across hides. It also routes the button's actions: opening a user-center page and
 * querying a total-pay figure for the customer-service window. showFloatView builds the button
 * before the parameters, because their size comes from its static fields. hideFloatView and
 * destroyFloatView post the removal to the button's own queue; only destroy also drops the
 * parameters, so a show after a hide restores the last position.
 */
package okxx.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.obmetro.okgame.in.task.BOkBaseActivity;

import okxx.http.RequestManager;
import okxx.model.ResultCallback;
import okxx.request.TotalPayRequest;
import taltevel.helper.OkReflectHelper;
import sdk.util.ToastUtils;

import org.json.JSONObject;

/**
 * Keeps at most one float button per process in static fields. windowManager holds the WindowManager
 * service, and layoutParams holds the button's LayoutParams.
 */
public class FloatWindowManager {

    public static WindowManager windowManager;
    public static FloatButtonView floatView;
    public static WindowManager.LayoutParams layoutParams;

    public FloatWindowManager() {
    }

    /**
     * Does nothing while a button is held, so repeated calls add at most one window.
     */
    public static void showFloatView(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            WindowManager wm = getWindowManager(activity);
            Rect safeAreaRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(safeAreaRect);
            // Height of the activity's visible frame; a first window sits a sixth of the way down,
            // e.g. top 0 and bottom 1800 give y 300.
            int windowHeight = safeAreaRect.bottom - safeAreaRect.top;

            if (floatView == null) {
                // Built before the params are filled, since its constructor sets
                // FloatButtonView.viewWidth and viewHeight, which the width and height below read.
                floatView = new FloatButtonView(activity);
                // Params survive a hide, so a button shown again keeps its last x and y; only
                // destroyFloatView clears them.
                if (layoutParams == null) {
                    layoutParams = new WindowManager.LayoutParams();
                    // A sub-window type attached to the activity's window; the flags let touches
                    // outside the button reach windows behind it and keep input focus away from
                    // the button.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.width = FloatButtonView.viewWidth;
                    layoutParams.height = FloatButtonView.viewHeight;
                    layoutParams.x = floatView.getWindowSafeArea().left;
                    layoutParams.y = windowHeight / 6;
                }

                floatView.setParams(layoutParams);
                // Kept params still hold the token of the window they were last added to; cleared,
                // the sub-window takes this activity's window token.
                layoutParams.token = null;
                wm.addView(floatView, layoutParams);
                floatView.setAttachedToWindow(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A button whose window was never added is dropped, so the next show adds one again.
            if (floatView != null && !floatView.attachedToWindow) {
                floatView.release();
                floatView = null;
            }
        }


    }

    public static void hideFloatView(final Context context) {
        if (floatView != null) {
            // Posted to the button's queue so removal runs on its thread after pending work, such
            // as the click handler that calls this.
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    removeFloatView(context, false);
                }
            });
        }
    }

    /**
     * Takes the WindowManager of the given context on each call, so a later activity adds the
     * button through its own window.
     */
    public static WindowManager getWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    public static void showFloatViewOnUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openFloatPanel(activity);
            }
        });
    }

    public static void openFloatPanel(Activity activity) {
        BOkBaseActivity.startPage(activity, BOkBaseActivity.CONST_PAGE_WITH_USER_CENTER, false);
    }

    public static void queryTotalPay(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestManager.request(new TotalPayRequest(activity), new ResultCallback<String>() {
                    @Override
                    public void onResult(String mes) {
                        // An empty or unparsable reply, or one without a data object, passes an
                        // empty string on; data without totalpay gives "0" from optInt.
                        String totalPay = "";
                        try {
                            if (!TextUtils.isEmpty(mes)) {
                                JSONObject jsonObject = new JSONObject(mes);
                                JSONObject objectData = jsonObject.optJSONObject("data");
                                if (objectData != null) {
                                    totalPay = String.valueOf(objectData.optInt("totalpay"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FloatWindowManager.showCustomerService(activity, totalPay);
                    }

                    @Override
                    public void onExtras(Bundle extras) {
                        // Shows the errorMessage string from the extras; null extras show nothing.
                        if (extras != null)
                            ToastUtils.showToast(activity, extras.getString("errorMessage"));
                    }
                });
            }
        });
    }

    public static void showCustomerService(Activity activity, String totalPay) {
        // Does nothing when the reflection helper returns no SDK object.
        if (OkReflectHelper.getQiyuSdk() != null) {
            OkReflectHelper.getQiyuSdk().showCustomerServiceWindow(activity, totalPay);
        }
    }

    public static void destroyFloatView(final Context context) {
        if (floatView != null) {
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    removeFloatView(context, true);
                }
            });
        }
    }

    public static boolean isFloatViewShowing(){
        // True while a button object is held, including the time between a posted hide and its
        // run.
        return floatView != null;
    }

    /**
     * Synchronized, and the null check lets a second posted removal do nothing; the flag decides
     * whether the kept params, and so the button's position, are dropped.
     */
    public static synchronized void removeFloatView(Context context, boolean releaseFloatViewWindowManager) {
        if (floatView != null) {
            WindowManager wm = getWindowManager(context);
            wm.removeView(floatView);
            floatView.release();
            floatView = null;
            if (releaseFloatViewWindowManager) {
                layoutParams = null;
            }
        }
    }


}
