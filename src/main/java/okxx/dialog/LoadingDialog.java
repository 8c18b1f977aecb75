/*
 * Non-cancellable dialog that shows a CustomLoadingView in a 200dp square on a transparent window.
 * Back presses and outside taps are ignored, so code must dismiss it explicitly.
 */
package okxx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.obmetro.okgame.in.widget.loading.CustomLoadingView;

/**
 * 请求时的加载框：透明背景上的转圈视图，不可取消
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        // API 21 and above use the Material no-action-bar dialog theme; older devices fall back to
        // Theme_Dialog.
        super(activity, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_NoActionBar : android.R.style.Theme_Dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Converts 200dp to pixels for this screen, e.g. 600 px at a density of 3.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
        setContentView(new CustomLoadingView(activity, null), new ViewGroup.LayoutParams(size, size));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
