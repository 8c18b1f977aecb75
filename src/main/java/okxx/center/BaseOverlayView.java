package okxx.center;

import android.content.Context;
import android.widget.FrameLayout;

import okxx.widget.DialogStyleView;

/**
 * Overlay base. getViewHolder and getContentContainer return null unless overridden.
 */
public abstract class BaseOverlayView extends DialogStyleView {

    public BaseOverlayView(Context context) {
        super(context);
    }

    public DialogViewHolder getViewHolder() {
        return null;
    }

    public FrameLayout getContentContainer() {
        return null;
    }
}
