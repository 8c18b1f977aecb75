/*
 * Shows stored user accounts in a RecyclerView, one row per UserEntity with a login-type label and
 * the user name. Rows are inflated from bok_adapter_item_account and wrapped in AccountViewHolder.
 * Taps on the name or the delete button go, with the row position, to an optional
 * AccountClickListener set through setListener.
 */
package okxx.account2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import sdk.util.ResourceUtil;
import okxx.paydb.UserEntity;

public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {
    /**
     * The caller's list is kept by reference, and getItemCount and binding read it directly, so
     * the caller's edits show up on the next bind.
     */
    public final List<UserEntity> accounts;
    /**
     * Null until setListener is called; clicks are dropped while it is null.
     */
    public AccountClickListener listener;

    public AccountAdapter(List<UserEntity> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
            ResourceUtil.getLayoutId(parent.getContext(), "bok_adapter_item_account"), parent, false
        );
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();
        int loginType = accounts.get(position).getLoginType();
        // The visitor label is fetched first as the fallback, so the branches below only override
        // it.
        String nameText = ResourceUtil.getStringByName(context, "bok_string_account_type_visitor_text");
        // 1: normal account, 2: phone account, anything else: visitor
        if (loginType == 1) {
            nameText = ResourceUtil.getStringByName(context, "bok_string_account_type_normal_text");
        } else if (loginType == 2) {
            nameText = ResourceUtil.getStringByName(context, "bok_string_account_type_phone_text");
        }

        holder.descView.setText(nameText);
        holder.nameView.setText(accounts.get(position).getUserName());

        // The position is fixed when the row is bound and is passed unchanged to the listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick(view, position);
                }
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    public void setListener(AccountClickListener listener) {
        this.listener = listener;
    }

    public interface AccountClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
