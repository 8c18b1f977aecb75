/*
 * Confirm step of the account-delete dialog: it deletes the stored account through the login view
 * model, then removes it from the shared account list and refreshes the fragment.
 */
package okxx.accountlogin;

import android.view.View;

import okxx.dialog.CustomDialog;
import okxx.paydb.UserEntity;

public class AccountDeleteConfirmListener extends CustomDialog.DialogListener {
    public final UserEntity account;
    public final AccountItemListener itemListener;

    public AccountDeleteConfirmListener(AccountItemListener itemListener, UserEntity account) {
        this.itemListener = itemListener;
        this.account = account;
    }

    @Override
    public void onConfirm(View v) {
        AccountLoginFragment.getViewModel(itemListener.fragment).deleteAccount(account);
        // This is the same list instance the adapter holds, so updateAccounts only has to notify
        // the adapter, and it closes the popup once the list is empty.
        itemListener.list.remove(account);
        AccountLoginFragment.updateAccounts(itemListener.fragment, itemListener.list);
    }
}
