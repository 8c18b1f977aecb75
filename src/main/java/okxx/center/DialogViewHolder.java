/*
 * Gives access to a dialog's title, close button, icon, message, badge and footer views, whatever
 * their layout.
 */
package okxx.center;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public interface DialogViewHolder {
    TextView getTitleView();

    ImageButton getCloseButton();

    ImageView getIconView();

    TextView getMessageView();

    ImageView getBadgeView();

    TextView getFooterView();
}
