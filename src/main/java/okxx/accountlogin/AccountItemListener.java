/*
 * Handles taps on rows of the saved-account popup. A row tap copies that account's name and
 * password into the login form and toggles the popup closed. A delete tap builds a confirmation
 * dialog whose confirm step is AccountDeleteConfirmListener.
 */
package okxx.accountlogin;

import android.view.View;

import java.util.List;

import okxx.account2.AccountAdapter;
import okxx.dialog.CustomDialog;
import okxx.paydb.UserEntity;

public class AccountItemListener implements AccountAdapter.AccountClickListener {
    public final AccountLoginFragment fragment;
    /**
     * createPopup passes the same list to the adapter, so a row position indexes this list
     * directly.
     */
    public final List list;

    public AccountItemListener(AccountLoginFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onItemClick(View v, int position) {
        UserEntity account = (UserEntity) list.get(position);
        AccountLoginFragment.getLoginView(fragment).accountInput.setText(account.getUserName());
        AccountLoginFragment.getLoginView(fragment).passwordInput.setText(account.getPassword());
        AccountLoginFragment.togglePopupFromView(fragment);
    }

    @Override
    public void onDeleteClick(View v, int position) {
        final UserEntity account = (UserEntity) list.get(position);
        String typeTitle = fragment.getStringByName("bok_string_account_type_visitor_text");
        int loginType = account.getLoginType();
        // Type 1 picks the normal label and 2 the phone label; any other value keeps the visitor
        // label.
        if (loginType == 1) {
            typeTitle = fragment.getStringByName("bok_string_account_type_normal_text");
        } else if (loginType == 2) {
            typeTitle = fragment.getStringByName("bok_string_account_type_phone_text");
        }

        // The first placeholder takes the type label and the second the user name.
        String format = "\u662f\u5426\u5220\u9664%s:(%s)?";
        String userName = account.getUserName();
        new CustomDialog(fragment.getActivity(), String.format(format, typeTitle, userName), new AccountDeleteConfirmListener(this, account)).show();
    }
}
