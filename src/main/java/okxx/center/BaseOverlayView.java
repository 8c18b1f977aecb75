/*
 * Base for overlay views on StyledViewGroup; the view holder and content container getters return
 * null until a subclass overrides them.
 */
package okxx.center;

import android.content.Context;
import android.widget.FrameLayout;

import okxx.view.StyledViewGroup;

public abstract class BaseOverlayView extends StyledViewGroup {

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
