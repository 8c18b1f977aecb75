/*
 * Draws a small draggable age-rating badge in its own window over an activity. The constructor
 * picks one of three icons by the current age type, or leaves the layout empty for any other
 * value, and sizes the view. Touch handling drags the window within the safe area. A tap opens the
 * age tip dialog, and a drag snaps the badge to the nearer side edge. Three seconds after a snap,
 * a timer places it on an edge again. Positioning state (layoutParams, location, safeArea and the
 * static width and height) is shared with FloatManager, which must call setParams and
 * setAttachedToWindow before any touch arrives.
 */
package app.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import sdk.util.OrderManager;
import sdk.util.ResourceUtil;
import okxx.dialog.CustomDialog;
import okxx.screen.DisplayHelper;

public class FloatView extends LinearLayout {

    public Activity activity;

    /**
     * offsetX/offsetY are the press point inside the view; rawX/rawY are the latest screen
     * coordinates; downRawX/downRawY are where the gesture began.
     */
    public float offsetX, offsetY, rawX, rawY, downRawX, downRawY;

    /**
     * Screen offset of the activity's content, subtracted from raw touch coordinates to get window
     * positions.
     */
    public int[] location;

    public boolean attachedToWindow;

    public WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;

    public DisplayHelper screenInfo;

    public ValueAnimator snapAnimator;

    public AnimatorSet animatorSet;

    public ValueAnimator fadeAnimator;

    public Rect safeArea;

    /**
     * Static so FloatManager can size its layout params; each constructed view overwrites them
     * with its own pixel size.
     */
    public static int width, height;

    public Timer hideTimer;

    public ValueAnimator moveAnimator;

    /**
     * Largest distance from the press point in the current gesture, reset after every ACTION_UP.
     */
    public float accumulatedDx = 0, accumulatedDy = 0;

    public FloatView(final Activity context) {
        super(context);
        activity = context;
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // At density 3 this gives 150 by 195 pixels (150.5 and 195.5 truncated).
        int newWidth = (int) dpToPx(50);
        int newHeight = (int) dpToPx(65);
        String age = OrderManager.getInstance().getAgeType();
        String icon = "";
        if ("1".equals(age)) {
            icon = "bok_png_age_eight_plus";
        } else if ("2".equals(age)) {
            icon = "bok_png_age_twelve_plus";
        } else if ("3".equals(age)) {
            icon = "bok_png_age_sixteen_plus";
        } else {
            // Returning before inflation leaves no children, which is how FloatManager knows not
            // to show the view.
            return;
        }
        int layoutId = ResourceUtil.getLayoutId(activity, "bok_float_small_view");
        LayoutInflater.from(activity).inflate(layoutId, this);

        int iconId = ResourceUtil.getViewId(activity, "id_bok_float_view_icon");
        final ImageView iconView = this.findViewById(iconId);

        LinearLayout parentLayout = (LinearLayout) iconView.getParent();
        ViewGroup.LayoutParams parentParams = parentLayout.getLayoutParams();
        parentParams.width = newWidth;
        parentParams.height = newHeight;
        ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
        iconParams.width = newWidth;
        iconParams.height = newHeight;
        int drawId = ResourceUtil.getDrawableId(activity, icon);
        iconView.setImageResource(drawId);
        width = newWidth;
        height = newHeight;
        WindowManager.LayoutParams tParams = this.layoutParams;
        if (tParams != null) {
            tParams.width = newWidth;
            tParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowManager.updateViewLayout(this, tParams);
        }

        screenInfo = DisplayHelper.getInstance(activity);
        location = screenInfo.getLocationOnScreen();
        safeArea = screenInfo.getSafeArea();
    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    public Rect getWindowSafeArea() {
        return safeArea;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen offset and safe area, so both are read again before the next
        // drag or snap.
        location = screenInfo.getLocationOnScreen();
        safeArea = screenInfo.getSafeArea();
    }

    public final void snapToEdge() {
        int currentX = layoutParams.x;
        // Compares the window's left x with half the safe-area width: with a 0..1080 safe area and
        // width 150, x 600 goes to 930 and x 300 goes to 0.
        int targetX = currentX > (safeArea.right - safeArea.left) / 2 ? safeArea.right - width : safeArea.left;
        animatorSet = new AnimatorSet();
        // Start and end are the same value, so the window is simply placed at targetX on the first
        // update.
        moveAnimator = ValueAnimator.ofInt(targetX, targetX);
        moveAnimator.setDuration(50);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips updates once the view has left the window manager, since updateViewLayout
                // cannot work on a removed view.
                if (attachedToWindow) {
                    layoutParams.x = (int) animation.getAnimatedValue();
                    windowManager.updateViewLayout(FloatView.this, layoutParams);
                }
            }
        });
        animatorSet.playSequentially(moveAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A new press stops any running snap, timer or pending placement, so nothing moves the
            // window under the finger.
            case MotionEvent.ACTION_DOWN:
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                    snapAnimator = null;
                }
                if (animatorSet != null) {
                    // end() rather than cancel() lets the placement finish at its target before
                    // dragging takes over.
                    animatorSet.end();
                    animatorSet = null;
                }
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();

                    fadeAnimator = null;
                }
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }
                if (getAlpha() == 0.5f) {
                    setAlpha(1.0f);
                }

                offsetX = event.getX();
                offsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Refreshed on each press so the drag uses current screen bounds.
                location = screenInfo.getLocationOnScreen();
                safeArea = screenInfo.getSafeArea();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                float moveDx = Math.abs(rawX - downRawX);
                float moveDy = Math.abs(rawY - downRawY);
                // Keeps the largest distance from the press point seen in this gesture.
                accumulatedDx = accumulatedDx > moveDx ? accumulatedDx : moveDx;
                accumulatedDy = accumulatedDy > moveDy ? accumulatedDy : moveDy;
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                rawX = event.getRawX();
                rawY = event.getRawY();
                float upDx = Math.abs(rawX - downRawX);
                float upDy = Math.abs(rawY - downRawY);
                accumulatedDx = accumulatedDx > upDx ? accumulatedDx : upDx;
                accumulatedDy = accumulatedDy > upDy ? accumulatedDy : upDy;
                // Barely moved: treat as a tap
                if (accumulatedDx <= 5 && accumulatedDy <= 5) {
                    showAgeTipDialog();
                } else {
                    moveToNearestEdge();
                }
                accumulatedDx = 0;
                accumulatedDy = 0;
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the MOVE
        // and UP events that follow.
        return true;
    }

    public final void showAgeTipDialog() {
        // Invisible while the dialog is open; onConfirm shows it again and onCancel removes it.
        setAlpha(0.0f);
        new CustomDialog(true, activity, OrderManager.getInstance().getMinorPolicy(),
                "关闭", "不再提示", "适龄提示", new CustomDialog.DialogListener() {
            @Override
            public void onCancel(View view) {
                // Posted removal lets the dialog callback return before the view is detached.
                FloatManager.removeLater(activity);
            }

            @Override
            public void onConfirm(View view) {
                setAlpha(1.0f);
            }
        }, true).show();
    }

    public final void moveToNearestEdge() {
        float relativeX = rawX - location[0];
        // Uses the badge's centre: left edge 500 with width 150 gives centre 575, past 540 in a
        // 1080-wide safe area, so it ends at 930.
        int centerX = (int) (relativeX - offsetX) + width / 2;
        // Starts from the drag position so the animation continues from where the finger let go.
        int startMargin = (int) (relativeX - offsetX);
        int endMargin = centerX > (safeArea.right - safeArea.left) / 2 ? safeArea.right - width : safeArea.left;

        snapAnimator = ValueAnimator.ofInt(startMargin, endMargin);
        snapAnimator.setDuration(50);
        snapAnimator.setInterpolator(new LinearInterpolator());
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (attachedToWindow) {
                    layoutParams.x = (int) animation.getAnimatedValue();
                    windowManager.updateViewLayout(FloatView.this, layoutParams);
                }
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a finished snap starts the countdown; a press cancels both the animator and
                // any timer.
                startHideTimer();
            }
        });
        snapAnimator.start();
    }

    public final void startHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer();
        final Timer timer = hideTimer;
        // The task runs on the Timer's background thread, so snapToEdge is posted to the UI
        // thread, where window updates and animators belong.
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The countdown runs once, so its thread ends with it.
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snapToEdge();
                    }
                });
            }
        }, 3000L);
    }

    public final void updatePosition() {
        // The horizontal position is not clamped, so the badge can be dragged partly off screen
        // until the snap brings it back.
        layoutParams.x = (int) (rawX - location[0] - offsetX);
        int targetY = (int) (rawY - location[1] - offsetY);
        // Keeps the whole view inside the safe area: with rawY 400, location[1] 100 and offsetY
        // 20, y is 280, and a bottom of 1000 with height 195 caps y at 805.
        if (targetY < safeArea.top) {
            targetY = safeArea.top;
        } else if (targetY > (safeArea.bottom - height)) {
            targetY = safeArea.bottom - height;
        }
        layoutParams.y = targetY;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setAttachedToWindow(boolean attachedToWindow) {
        this.attachedToWindow = attachedToWindow;
    }

    public final float dpToPx(float dp) {
        // Adding 0.5 before the caller's int cast rounds to the nearest pixel.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

}
