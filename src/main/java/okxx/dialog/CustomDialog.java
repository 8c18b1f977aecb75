/*
 * Builds a confirm/cancel dialog whose text, button labels, alignment, cancelability and size
 * depend on which constructor is called. Every constructor stores its arguments in fields and then
 * calls initLayout, which picks the normal or the big layout. onCreate later reads those fields to
 * fill in and rearrange the views, and onStart resizes the window only for the big layout. Both
 * buttons report to one onClick, which forwards to the DialogListener.
 */
package okxx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.util.ResourceUtil;

/**
 * 自定义对话框
 *
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	public final Context context;
	public final DialogListener listener; // 按钮点击的事件监听器
	public int layoutId; // 对话框的布局 id
	public String content; // 对话框的显示内容
	public String confirmText; // 确认按钮显示的文字
	public String cancelText; // 取消按钮显示的文字
	public boolean singleButton; // 是否只需显示一个按钮（中间）
	public boolean leftAligned = false; // 显示内容是否需要向左对齐
	public boolean dismissOnClick = true; // 点击确认按钮后是否需要 dismiss
    public boolean bigLayout = false; // 是否需要调整对话框的尺寸
    public String title;
	public TextView confirmButton;

	/**
	 * Trailing booleans only matter to initLayout: exactly one true value selects the big layout,
	 * while none, a false value or more than one value keeps the normal one.
	 */
	public CustomDialog(Context context, String msg, DialogListener l, boolean... b) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
		content = msg;
		listener = l;
        initLayout(b);
	}

	public CustomDialog(Context context, String msg, String text, String cancelText, boolean dismissOnClick, DialogListener l, boolean... b) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
		content = msg;
		listener = l;
		confirmText = text;
		this.cancelText = cancelText;
		this.dismissOnClick = dismissOnClick;
        initLayout(b);
	}

	/**
	 * A call with exactly four arguments binds here rather than to the varargs constructor below,
	 * giving a single button that leaves the dialog open on confirm and cannot be closed by back
	 * or outside taps.
	 */
	public CustomDialog(Context context, String msg, String text, DialogListener l) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
		content = msg;
		listener = l;
		confirmText = text;
		singleButton = true;
		dismissOnClick = false;
        initLayout(null);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Reached only when at least one boolean follows the listener; unlike the four-argument form,
	 * the text is left-aligned and confirm still dismisses.
	 */
	public CustomDialog(Context context, String msg, String btnText, DialogListener l, boolean... b) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
		content = msg;
		listener = l;
		confirmText = btnText;
		singleButton = true;
		leftAligned = true;
        initLayout(b);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * A call with exactly one boolean after the listener binds here, not to the varargs form
	 * below, because Java tries fixed-arity matches first; that boolean then means canBack, not
	 * big layout.
	 */
	public CustomDialog(Context context, String msg, String btnText, boolean singleButton, DialogListener l, boolean canBack) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
		content = msg;
		listener = l;
		confirmText = btnText;
		this.singleButton = singleButton;
        initLayout(null);
		if (!canBack) {
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
	}
    
	public CustomDialog(Context context, String msg, String btnText, boolean singleButton, DialogListener l, boolean... b) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
		content = msg;
		listener = l;
		confirmText = btnText;
		this.singleButton = singleButton;
        initLayout(b);
	}

    /**
     * The leading boolean keeps this signature distinct from the others, and it is the only
     * constructor that sets a title.
     */
    public CustomDialog(boolean leftAligned, Context context, String msg, String btnText, String cancelText, String title, DialogListener l, boolean... b) {
        super(context, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        this.context = context;
        content = msg;
        listener = l;
        this.leftAligned = leftAligned;
        confirmText = btnText;
        this.cancelText = cancelText;
        this.title = title;
        initLayout(b);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final void initLayout(boolean[] b) { // 初始化对话框的布局
        // Example: b = {true} gives the big layout and turns on resizing in onStart; b = {true,
        // true}, {false} or {} falls through to the normal layout.
        if(b != null && b.length == 1 && b[0]){
            bigLayout = true;
            layoutId = ResourceUtil.getLayoutId(context, "bok_dialog_custom_big");
        } else {
            layoutId = ResourceUtil.getLayoutId(context, "bok_dialog_custom");
        }
    }

	@Override
	public void onClick(View v) {
		// On confirm the dialog dismisses before onConfirm runs only if dismissOnClick is set; any
		// other clicked view counts as cancel and always dismisses first.
		if (v == confirmButton) {
			if (dismissOnClick) {
				dismiss();
			}
			if (listener != null) {
				listener.onConfirm(v);
			}
		} else {
			dismiss();
			if (listener != null) {
				listener.onCancel(v);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		confirmButton = findViewById(ResourceUtil.getViewId(
				context, "bok_id_dialog_custom_ensure"));
		// Labels are replaced only when non-empty; otherwise the text from the layout stays.
		if (!TextUtils.isEmpty(confirmText))
			confirmButton.setText(confirmText);

		TextView txtContent = findViewById(ResourceUtil.getViewId(
				context, "bok_id_dialog_custom_content"));
		if (leftAligned) {
			txtContent.setGravity(Gravity.START);
		}
		confirmButton.setOnClickListener(this);

		TextView cancelButton = findViewById(ResourceUtil.getViewId(
				context, "bok_id_dialog_custom_cancel"));
		if (!TextUtils.isEmpty(cancelText))
			cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(this);

		// A null or empty message shows the fixed fallback text instead of a blank body.
		if (TextUtils.isEmpty(content)) {
			txtContent.setText("无具体信息提示");
		} else {
			txtContent.setText(content);
		}

		// One-button mode hides the cancel button and the center view, then moves confirm to the
		// horizontal center; addRule with 0 removes its right alignment. The cast requires the
		// button's parent in both layouts to be a RelativeLayout.
		if (singleButton) {
			cancelButton.setVisibility(View.GONE);
			findViewById(ResourceUtil.getViewId(context, "bok_id_dialog_view_center")).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			confirmButton.setLayoutParams(params);
		}

		if (!TextUtils.isEmpty(title)) {
            int viewId = ResourceUtil.getViewId(context, "bok_id_dialog_custom_title");
            if (viewId != -1) {
                findViewById(viewId).setVisibility(View.VISIBLE);
                ((TextView)findViewById(viewId)).setText(title);
            }
        }
		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
	}

    @Override
    public void onStart() {
        super.onStart();
        // Size comes from the system display metrics, using the shorter and longer sides so the
        // result does not depend on which side is reported as width. Example: a 1080×2340 screen
        // in portrait gives 918 wide by 1287 high; in landscape it gives 1053 wide by 918 high.
        if (bigLayout) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int rotation = getContext().getResources().getConfiguration().orientation;
            int mHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            int mWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int width, height;

            int max = Math.max(mHeight, mWidth);
            int min = Math.min(mHeight, mWidth);
            if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                width = (int) (min * 0.85F);
                height = (int) (max * 0.55F);
            } else {
                height = (int) (min * 0.85F);
                width = (int) (max * 0.45F);
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = width;
            params.height = height;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Subclasses must implement onConfirm; onCancel does nothing unless overridden, so callers
     * that only need confirm can ignore cancel.
     */
    public static abstract class DialogListener {

		public abstract void onConfirm(View v);

		public void onCancel(View v) {

		}

	}

}
