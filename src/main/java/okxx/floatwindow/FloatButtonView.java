/*
 * Runs a draggable floating button in its own window. Touches move the button through
 * WindowManager.updateViewLayout. A drag that ends bounces it to the nearer side of the safe area,
 * and a tap that barely moved opens the panel. A Timer, started at construction and again after
 * each snap, tucks the button half past the edge after 3 seconds and dims it. Every position step
 * writes to the LayoutParams given by setParams, so those must be set before any touch or
 * animation.
 */
package okxx.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import okxx.screen.DisplayHelper;
import sdk.util.OrderManager;
import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;

public class FloatButtonView extends LinearLayout {

    /**
     * Static, so the size read by the latest constructed button is shared; FloatWindowManager
     * reads these to size the window, so a button must be built first.
     */
    public static int viewWidth;
    public static int viewHeight;
    public float lastRawX;
    public float lastRawY;
    /**
     * offsetX and offsetY hold the touch point inside the view at ACTION_DOWN; subtracting them
     * while dragging keeps the same spot of the button under the finger.
     */
    public float offsetY;
    public float offsetX;
    public float downRawX;
    public float downRawY;

    /**
     * Refreshed from DisplayHelper at construction, on configuration change and on each touch
     * down; entries 0 and 1 are subtracted from raw x and y to get window coordinates.
     */
    public int[] locationOnScreen;
    public Rect safeArea;
    public Activity activity;


    public WindowManager windowManager;
    public DisplayHelper displayHelper;
    public WindowManager.LayoutParams layoutParams;

    public ObjectAnimator rotationAnimator;
    public ValueAnimator bounceAnimator;
    public ValueAnimator slideAnimator;
    public AnimatorSet animatorSet;
    public ValueAnimator idleAnimator;
    public Timer idleTimer;
    /**
     * Largest distance from the down point seen in the current gesture, reset after ACTION_UP;
     * e.g. moving 8 px right and back leaves a final distance of 0 but totalDx 8, so it is not a
     * click.
     */
    public float totalDx = 0;
    public float totalDy = 0;

    /**
     * FloatWindowManager sets this after addView succeeds; animation frames check it, since
     * WindowManager rejects layout updates for a view it no longer holds by throwing.
     */
    public boolean attachedToWindow;

    public FloatButtonView(Activity activity) {
        super(activity);
        this.activity = activity;
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(this.activity).inflate(ResourceUtil.getLayoutId(this.activity, "bok_float_small_view"), this);

        int dimenSize = (int) ResourceUtil.getDimension(this.activity, "bok_dimen_float_view_size");
        viewWidth = dimenSize;
        viewHeight = dimenSize;
        if (layoutParams != null) {
            layoutParams.width = dimenSize;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(this, layoutParams);
        }

        scheduleIdleTimer();

        displayHelper = DisplayHelper.getInstance(this.activity);
        locationOnScreen = displayHelper.getLocationOnScreen();
        safeArea = displayHelper.getSafeArea();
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
        locationOnScreen = displayHelper.getLocationOnScreen();
        safeArea = displayHelper.getSafeArea();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounceAnimator != null) {
                    bounceAnimator.cancel();
                    bounceAnimator = null;
                }
                if (animatorSet != null) {
                    // end() rather than cancel() lets a running hide animation finish, so its
                    // listener dims the button to 0.5; the alpha check below comes after and
                    // restores full opacity.
                    animatorSet.end();
                    animatorSet = null;
                }
                if (idleAnimator != null) {
                    idleAnimator.cancel();
                    idleAnimator = null;
                }
                // Cancelled after the bounce animator, whose cancel() still runs its end listener
                // and schedules a fresh countdown; this removes that one too, so none runs while
                // the finger is down.
                if (idleTimer != null) {
                    idleTimer.cancel();
                    idleTimer = null;
                }
                if (getAlpha() == 0.5f) {
                    setAlpha(1f);
                }
                offsetX = event.getX();
                offsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                locationOnScreen = displayHelper.getLocationOnScreen();
                safeArea = displayHelper.getSafeArea();

                break;
            case MotionEvent.ACTION_MOVE:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                float dx = Math.abs(lastRawX - downRawX);
                float dy = Math.abs(lastRawY - downRawY);
                totalDx = totalDx > dx ? totalDx : dx;
                totalDy = totalDy > dy ? totalDy : dy;
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                dx = Math.abs(lastRawX - downRawX);
                dy = Math.abs(lastRawY - downRawY);
                totalDx = totalDx > dx ? totalDx : dx;
                totalDy = totalDy > dy ? totalDy : dy;
                // A touch that barely moved counts as a click
                if (totalDx <= 5 && totalDy <= 5) {
                    onFloatClicked();
                } else {
                    // Only a drag beyond 5 px on either axis snaps to an edge, and the idle
                    // countdown restarts when that animation ends.
                    playSnapToEdgeAnimation();
                }
                totalDx = 0;
                totalDy = 0;
                break;
        }
        return true;
    }

    public void setAttachedToWindow(boolean attachedToWindow) {
        this.attachedToWindow = attachedToWindow;
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Needs setParams to have been called. Only y is clamped, to safeArea.top through
     * safeArea.bottom - viewHeight; e.g. top 0, bottom 2000, height 120 and a computed y of 1950
     * give 1880.
     */
    public final void updatePosition() {
        WindowManager.LayoutParams params = layoutParams;
        params.x = (int) (lastRawX - locationOnScreen[0] - offsetX);
        int y = (int) (lastRawY - locationOnScreen[1] - offsetY);
        int safeTop = safeArea.top;
        int safeBottom = safeArea.bottom;
        params.y = y < safeTop ? safeTop : (y > safeBottom - viewHeight ? safeBottom - viewHeight : y);
        windowManager.updateViewLayout(this, params);
    }

    /**
     * The animator fields stay set, but the timer becomes null and attachedToWindow false, so any
     * animation still delivering frames leaves the window alone.
     */
    public void release() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (idleAnimator != null) {
            idleAnimator.cancel();
        }
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        setAttachedToWindow(false);
    }

    /**
     * Moves the stored x to the nearer edge. When no current user exists, it shows a toast,
     * restarts the idle countdown and does not open the panel.
     */
    public final void onFloatClicked() {
        int layoutParamsX = layoutParams.x;
        int safeRight = safeArea.right;
        int safeLeft = safeArea.left;
        // Compares x with half the safe area's width; e.g. left 0, right 1080 and viewWidth 120
        // send x 500 to 0 and x 600 to 960.
        int minLeft = (safeRight - safeLeft) / 2;
        int maxLeft = safeRight - viewWidth;
        if (layoutParamsX <= minLeft) {
            layoutParams.x = safeLeft;
        } else {
            layoutParams.x = maxLeft;
        }

        if (OrderManager.getInstance().getCurrentUser() == null) {
            ToastUtils.showToast(activity, "账号已退出，请重新登录游戏");
            // The button stays, so its idle countdown, cancelled on touch down, starts again.
            scheduleIdleTimer();
            return;
        }
        // The panel opens on the UI thread first; hideFloatView posts its removal to this view's
        // queue, so the button goes away after this touch handling returns.
        FloatWindowManager.showFloatViewOnUiThread(activity);
        FloatWindowManager.hideFloatView(activity.getApplicationContext());
    }

    public final void playSnapToEdgeAnimation() {
        float x = lastRawX - locationOnScreen[0] - offsetX;
        int layoutParamsX = (int) (lastRawX - locationOnScreen[0] - offsetX);
        int from = (int) x;
        // to is the button's center x; e.g. x 500 with viewWidth 120 gives center 560, past 540
        // for a 0 to 1080 area, so it bounces to 960.
        int to = layoutParamsX + viewWidth / 2;
        int safeRight = safeArea.right;
        int safeLeft = safeArea.left;
        int minLeft = (safeRight - safeLeft) / 2;
        int maxLeft = safeRight - viewWidth;
        bounceAnimator = ValueAnimator.ofInt(from, to > minLeft ? maxLeft : safeLeft);
        bounceAnimator.setDuration(500);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!attachedToWindow) {
                    return;
                }
                layoutParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(FloatButtonView.this, layoutParams);
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scheduleIdleTimer();
            }
        });
        bounceAnimator.start();
    }

    /**
     * Snaps the start to the nearer edge, then plays a 600 ms spin and a 300 ms slide half past
     * that edge; e.g. left 0 and viewWidth 120 slide 0 to -60, right 1080 slides 960 to 1020.
     */
    public final void playHideAnimation() {
        int startX = layoutParams.x;
        int safeLeft = safeArea.left;
        int safeRight = safeArea.right;
        int safCenterX = (safeRight - safeLeft) / 2;
        int endX;
        if (startX <= safCenterX) {
            startX = safeLeft;
            endX = -(viewWidth / 2) + startX;
        } else {
            startX = safeRight - viewWidth;
            endX = safeRight - viewWidth / 2;
        }
        animatorSet = new AnimatorSet();
        // Built once and reused by later hide runs, while the slide animator is rebuilt each time
        // with the current edge values.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0.0f, 360.0f).setDuration(600);
        }
        slideAnimator = ValueAnimator.ofInt(startX, endX);
        slideAnimator.setDuration(300);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!attachedToWindow) {
                    return;
                }
                layoutParams.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(FloatButtonView.this, layoutParams);
            }
        });
        animatorSet.playSequentially(rotationAnimator, slideAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setAlpha(0.5f);
            }
        });
        animatorSet.start();
    }

    // After 3 seconds without touch, tuck the button half past the screen edge
    public final void scheduleIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        // Each schedule makes a new Timer with its own thread; cancelling the old one first keeps
        // a single pending countdown.
        idleTimer = new Timer();
        idleTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the timer's thread, so the animation is handed to
                        // the UI thread, where the view and its window are updated.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playHideAnimation();
                            }
                        });
                    }
                },
                3000);
    }
}
