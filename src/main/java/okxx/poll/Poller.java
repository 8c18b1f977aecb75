/*
 * Runs a periodic playtime check. loadVerify fetches a verify value and stores it in OrderManager.
 * checkPlayableDialog then asks the time endpoint whether the user may keep playing: it either
 * stops polling and offers a switch-account dialog, or shows an optional notice and starts a
 * one-minute timer. Each timer tick calls poll on the Timer's background thread, which sends the
 * index request and forwards offline or notice messages to the PollListener held by OrderManager.
 * startTimer and cancel always replace the singleton's timer and task fields as a pair.
 */
package okxx.poll;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import okxx.anti.AntiRequestManager;
import okxx.anti.AntiStateBean;
import sdk.util.OrderManager;
import okxx.dialog.CustomDialog;
import okxx.http.RequestManager;
import okxx.index.IndexRequest;
import okxx.model.ResultCallback;
import okxx.time.TimeRequest;
import okxx.verify.VerifyRequest;
import okxx.verify.VerifyResponse;

public class Poller {

    public Timer timer;
    public PollTask pollTask;
    public static Poller instance;

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static Poller getInstance() {
        if (instance == null) {
            synchronized (Poller.class) {
                if (instance == null) {
                    instance = new Poller();
                }
            }
        }
        return instance;
    }

    public void startTimer(final int minute) {
        // Zero returns before cancel(), so any timer already running keeps going.
        if (minute == 0) {
            return;
        }
        // A cancelled Timer or TimerTask cannot be scheduled again, so the old pair is dropped
        // first and the null checks below always build fresh ones.
        cancel();
        try {
            if (timer == null) {
                timer = new Timer();
            }
            if (pollTask == null) {
                pollTask = new PollTask();
            }
            // The first run is immediate (delay 0), then one every minute*60*1000 ms;
            // startTimer(1) polls every 60000 ms.
            timer.schedule(pollTask, 0, minute * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkPlayable(Activity mActivity) {
        checkPlayableDialog(mActivity);
    }

    /**
     * Stores the verify value in OrderManager, then runs the playtime check. A null parse result
     * ends the chain there.
     */
    public static void loadVerify(final Activity mActivity) {
        RequestManager.request(new VerifyRequest(mActivity.getApplicationContext()), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                VerifyResponse model = RequestManager.gson.fromJson(result, VerifyResponse.class);
                if (model != null) {
                    String verify = model.getVerify();
                    OrderManager.getInstance().setVerify(verify);
                    // A reply that parses to null stops the chain here, so polling is never
                    // started.
                    checkPlayable(mActivity);
                }
            }

            @Override
            public void onExtras(Bundle extras) {

            }
        }, false);
    }

    /**
     * Every branch for a parsed reply ends with polling either stopped or started through
     * startTimer(1), so this check is what starts the poll loop.
     */
    public static void checkPlayableDialog(final Activity activity) {
        boolean isReal = OrderManager.getInstance().isRealNamed();
        boolean isAdult = OrderManager.getInstance().isAdult();
        AntiRequestManager.request(new TimeRequest(isReal, isAdult), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                AntiStateBean model = AntiRequestManager.gson.fromJson(result, AntiStateBean.class);
                if (model != null) {
                    // 无法游戏，提示内容
                    if (model.getOffline() == 1) {
                        // When the user is offline, any running poll is stopped before the dialog
                        // appears; confirming the dialog runs the logout callback.
                        getInstance().cancel();
                        if (activity != null && !activity.isFinishing()) {
                            new CustomDialog(activity, model.getMessage(), "切换账号", true, new CustomDialog.DialogListener() {
                                @Override
                                public void onConfirm(View view) {
                                    ResultCallback<Void> callback = OrderManager.getInstance().getLogoutCallback();
                                    callback.onResult(null);
                                }
                            }, false).show();
                        }
                        return;
                    }
                    // 再次验证，有show弹出Dialog提示，无show当做验证成功处理
                    if (model.getShow() == 1) {
                        // With no live activity to host the notice, polling starts at once instead
                        // of waiting for a confirm that could never come.
                        if (activity == null || activity.isFinishing()) {
                            getInstance().startTimer(1);
                            return;
                        }
                        new CustomDialog(activity, model.getMessage(), "确定", true, new CustomDialog.DialogListener() {
                            @Override
                            public void onConfirm(View view) {
                                // In this branch polling starts only after the user confirms the
                                // notice.
                                getInstance().startTimer(1);
                            }
                        }, false).show();
                    } else {
                        getInstance().startTimer(1);
                    }
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                Log.i("anti-test", "checkCurrentUserGameLeftTimePlayable, onNegative: " + extras.toString());
            }
        });
    }

    /**
     * The task is an inner class, so each run polls the Poller that scheduled it. Catching every
     * exception keeps one from ending the Timer thread and all later ticks.
     */
    public class PollTask extends TimerTask {

        public PollTask() {
        }

        @Override
        public void run() {
            try {
                runPoll(Poller.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While there is no current user the request is skipped, but the timer keeps firing.
     */
    public final void poll() {
        if (OrderManager.getInstance().getCurrentUser() == null) {
            return;
        }
        boolean isReal = OrderManager.getInstance().isRealNamed();
        boolean isAdult = OrderManager.getInstance().isAdult();
        // The flags are read again on every tick, so a change in OrderManager's real-name or adult
        // state shows up in the next request.
        AntiRequestManager.request(new IndexRequest(isReal, isAdult), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                AntiStateBean model = AntiRequestManager.gson.fromJson(result, AntiStateBean.class);
                if (model != null) {
                    final PollListener dialogListener = OrderManager.getInstance().getPollListener();
                    // With no PollListener registered, every reply is dropped, an offline one
                    // included, so cancel() is not called and the timer keeps running.
                    if (dialogListener == null) {
                        return;
                    }
                    // 无法游戏，提示内容
                    if (model.getOffline() == 1) {
                        // The timer is stopped before the listener hears offline=true, so the
                        // listener is told only after polling has already ended.
                        Poller.this.cancel();
                        dialogListener.onResult(model.getMessage(), true);
                        return;
                    }

                    // 再次验证，有show提示值
                    if (model.getShow() == 1) {
                        // show=1 without offline is passed on as a notice, and polling continues.
                        dialogListener.onResult(model.getMessage(), false);
                    }
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                Log.i("anti-test", "timePolling, onNegative: " + extras.toString());
            }
        });
    }

    /**
     * PollTask.run calls this to reach poll() on its enclosing Poller.
     */
    public static void runPoll(Poller poller) {
        poller.poll();
    }
}
