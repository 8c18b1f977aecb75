/*
 * Shows a share sheet with four share targets and a copy button, each of which reports a fixed
 * integer code to a ShareListener and then closes the dialog. The constructor resolves the layout
 * id, onCreate binds the five views to this class as their click listener, and onClick maps the
 * clicked view to its code.
 */
package okxx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import sdk.util.ResourceUtil;

/**
 * 返利分享对话框
 *
 */
public class RebateShareDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public int layoutId;
    public FrameLayout qqButton;
    public FrameLayout qqZoneButton;
    public FrameLayout weChatButton;
    public FrameLayout weiBoButton;
    public TextView copyButton;
    public ShareListener listener;

    public RebateShareDialog(Context context, ShareListener listener) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
        this.listener = listener;
        layoutId = ResourceUtil.getLayoutId(context, "bok_dialog_rebate_share");
    }

    @Override
    public void onClick(View v) {
        // Codes: qqButton 1, qqZoneButton 2, weChatButton 3, weiBoButton 4; any other view gives
        // 0, and among the registered views that is only copyButton. The listener is called
        // without a null check, so one must be supplied.
        if (v == qqButton) {
            listener.onShare(1);
        } else if (v == qqZoneButton) {
            listener.onShare(2);
        } else if (v == weChatButton) {
            listener.onShare(3);
        } else if (v == weiBoButton) {
            listener.onShare(4);
        } else {
            listener.onShare(0);
        }
        // Every click closes the dialog after the listener returns.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        qqButton = findViewById(ResourceUtil.getViewId(context, "bok_id_rebate_share_to_qq"));
        qqZoneButton = findViewById(ResourceUtil.getViewId(context, "bok_id_rebate_share_to_qqZone"));
        weChatButton = findViewById(ResourceUtil.getViewId(context, "bok_id_rebate_share_to_weChat"));
        weiBoButton = findViewById(ResourceUtil.getViewId(context, "bok_id_rebate_share_to_weiBo"));
        copyButton = findViewById(ResourceUtil.getViewId(context, "bok_id_rebate_share_to_copy"));

        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        weiBoButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    /**
     * onShare receives one of the codes 0 to 4 set in onClick.
     */
    public interface ShareListener {
        void onShare(int pos);
    }
}
