/*
 * Base for dialog views on StyledViewGroup; both getters return null unless a subclass overrides
 * them with its own views.
 */
package okxx.center;

import android.content.Context;
import android.widget.FrameLayout;

import okxx.view.StyledViewGroup;

public abstract class BaseDialogView extends StyledViewGroup {

    public BaseDialogView(Context context) {
        super(context);
    }

    public FrameLayout getContentContainer() {
        return null;
    }

    public LogoBar getTopCard() {
        return null;
    }
}
