/*
 * Shows a dialog with the account name that cannot be cancelled and, unless the user taps the
 * switch view first, reports the login through the callback after two seconds. onCreate inflates
 * the layout, wires the switch click and schedules the timed task on a one-thread executor. The
 * click and the task race on that executor, and the result of shutdownNow decides which of them
 * reports. onStart then fixes the window size from dimension resources.
 */
package okxx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okxx.model.ResultCallback;
import sdk.util.OrderManager;
import sdk.util.ResourceUtil;

/**
 * 自动登录对话框
 *
 */
public class AutoLoginDialog extends Dialog {

    /**
     * Assigned in onCreate just after the switch listener is set; the listener reads it only on a
     * click, by which time it holds the executor.
     */
    public ScheduledExecutorService executor;
    public String accountName;

    public ResultCallback<Void> callback;

    public AutoLoginDialog(Context context, String accountName, ResultCallback<Void> callback) {
        super(context);
        // Back presses and outside taps cannot close it, so the dialog ends only through the
        // switch view or the timed task.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.accountName = accountName;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "bok_dialog_auto_login"), null);
        this.setContentView(layout);

        TextView accountNameLabel = layout.findViewById(ResourceUtil.getViewId(getContext(), "bok_id_auto_login_account_name"));
        accountNameLabel.setText(accountName);

        View switchLabel = layout.findViewById(ResourceUtil.getViewId(getContext(), "bok_id_auto_login_switch"));
        switchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the pending two-second task first; once it has started it reports the
                // login itself, so the callback gets onExtras or onResult but not both.
                if (executor.shutdownNow().isEmpty())
                    return;
                // Reached only when the timed task never started; onExtras(null) is the callback's
                // path for the switch choice, as opposed to onResult for the login.
                if (callback != null)
                    callback.onExtras(null);
                // Clears the current user on OrderManager when the user switches account.
                OrderManager.getInstance().setCurrentUser(null);
                AutoLoginDialog.this.dismiss();
            }
        });

        // 2 秒后回调结果并关闭对话框
        executor = Executors.newScheduledThreadPool(1);
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's worker thread, not the main thread, so the callback must
                // not assume it is on the UI thread.
                if (callback != null)
                    callback.onResult(null);
                AutoLoginDialog.this.dismiss();
                // Its only task is done: let the worker thread end.
                executor.shutdown();
            }
        }, 2, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dimensions are read as floats and truncated to whole pixels by the cast.
        params.width = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_auto_login_page_width");
        params.height = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_auto_login_page_height");
        getWindow().setAttributes(params);
    }

}
