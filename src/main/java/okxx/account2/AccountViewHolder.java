package okxx.account2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final TextView descView;
    public final ImageButton deleteButton;

    /**
     * Looks up the child views by resource name. The item layout must contain these ids, and the
     * views must be TextViews and an ImageButton.
     */
    public AccountViewHolder(View view) {
        super(view);

        nameView = itemView.findViewById(
            ResourceUtil.getViewId(view.getContext(), "id_bok_item_account_name")
        );
        descView = itemView.findViewById(
            ResourceUtil.getViewId(view.getContext(), "id_bok_item_account_desc")
        );
        deleteButton = itemView.findViewById(
            ResourceUtil.getViewId(view.getContext(), "id_bok_item_account_delete")
        );
    }
}
