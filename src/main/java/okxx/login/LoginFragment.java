/*
 * Shows a saved-account login page where the player picks a stored account from a popup list and
 * logs in with its saved token, or moves to the phone or account-name pages. All state goes
 * through a view model shared at activity scope. Three observers on it drive the page: one reacts
 * to a login failure, one to protocol agreement and one to the stored user list. The user-list
 * observer fills mAccountList, preselects an account and builds the popup once, and the popup's
 * AccountListener writes the selection back through the static accessors. The observers are bound
 * to the activity, so onDestroyView removes them.
 */
package okxx.login;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmetro.okgame.in.task.login.BOkBaseLoginViewModel;

import java.util.List;

import okxx.accountlogin.AccountLoginFragment;
import sdk.util.ResourceUtil;
import okxx.protocol.ProtocolFragment;
import okxx.account2.AccountAdapter;
import account.security.AccountSecurityFragment;
import okxx.dialog.CustomDialog;
import okxx.loginpages.AccountSwitchPageView;
import okxx.loginpages.RecyclerDialogView;
import okxx.paydb.UserEntity;
import okxx.phonebind.PhoneBindFragment;

public class LoginFragment
        extends AccountSecurityFragment {

    public BOkBaseLoginViewModel mLoginViewModel;
    public AccountSwitchPageView mLoginView;
    public TextView mAccountInput;
    public Observer<Boolean> mLoginFailedObserver;
    public Observer<List<UserEntity>> mAccountListObserver;
    public AccountAdapter mAccountAdapter;
    public Observer<Boolean> mAgreeProtocolObserver;
    /**
     * The account the login button acts on. It is null until it is chosen in the popup or
     * preselected, and it goes back to null when an account with the same name is deleted.
     */
    public UserEntity mSelectAccount;
    public List<UserEntity> mAccountList;
    /**
     * Built once, when the first non-empty list arrives. While it is null, toggleAccountList does
     * nothing.
     */
    public PopupWindow mAccountPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so values it holds, such as the login name set before switching
        // pages, outlive this fragment.
        mLoginViewModel = ViewModelProviders.of(requireActivity()).get(BOkBaseLoginViewModel.class);
        mLoginView = new AccountSwitchPageView(getContext());
        mAccountInput = mLoginView.hintText;
        mAccountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAccountPopup(LoginFragment.this);
            }
        });
        mLoginView.phoneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhonePage();
            }
        });
        mLoginView.visitorLoginText.setVisibility(View.GONE);
        mLoginFailedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only true acts; null and false are ignored.
                if (aBoolean == null) {
                    return;
                }
                if (aBoolean) {
                    // Reset before handling so the activity-scoped value, when delivered again
                    // (for example after the view is recreated and observes again), does not
                    // repeat the same handling.
                    getLoginViewModel(LoginFragment.this).resetLoginFailed();
                    // Type 0 shows this page again. Type 2 goes to the phone page with the number
                    // filled in and any other type goes to account login with the name, both
                    // passed through the view model.
                    switch (getSelectedAccount(LoginFragment.this).getLoginType()) {
                        case 0:
                            getLoginView(LoginFragment.this).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            getLoginViewModel(LoginFragment.this).accountName.setValue(getSelectedAccount(LoginFragment.this).getUserName());
                            showPhonePage();
                            break;
                        default:
                            getLoginViewModel(LoginFragment.this).setLoginName(getSelectedAccount(LoginFragment.this).getUserName());
                            showFragment(new AccountLoginFragment());
                            break;
                    }
                }
            }
        };
        // Bound to the activity's lifecycle, so it stays registered after this view is gone;
        // removeObservers undoes it.
        mLoginViewModel.getLoginFailed().observe(requireActivity(), mLoginFailedObserver);
        mLoginView.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a selection, the agreement box, a stored token, then a
                // non-empty name. The first one that fails shows its toast and stops the login.
                if (getSelectedAccount(LoginFragment.this) == null) {
                    showToast("bok_string_select_login_account_text");
                    return;
                }
                if (!getLoginView(LoginFragment.this).agreeCheckBox.isChecked()) {
                    showToast("bok_string_agree_protocol_tip_text");
                    return;
                }
                String account = getSelectedAccount(LoginFragment.this).getUserName();
                String token = getSelectedAccount(LoginFragment.this).getToken();
                // An account with no token cannot use token login, so the player is sent to
                // account login with the name filled in. If the view model already holds a login
                // name, only the toast is shown.
                if (TextUtils.isEmpty(token)) {
                    showToast("bok_string_account_had_modify_text");
                    String loginName = getLoginViewModel(LoginFragment.this).getLoginName();
                    if (!TextUtils.isEmpty(loginName)) {
                        return;
                    }
                    getLoginViewModel(LoginFragment.this).setLoginName(account);
                    showFragment(new AccountLoginFragment());
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("bok_string_account_invalidate_text");
                    return;
                }
                // Passes the whole selected entity, token included.
                getLoginViewModel(LoginFragment.this).loginWithToken(getActivity(), getSelectedAccount(LoginFragment.this));
            }
        });
        mAgreeProtocolObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null) {
                    return;
                }
                // The checkbox listener writes every change back to the view model, and that
                // change returns here. Setting the box only when it differs keeps the two in step
                // without setting it to a value it already has.
                if (getLoginView(LoginFragment.this).agreeCheckBox.isChecked() != aBoolean) {
                    getLoginView(LoginFragment.this).agreeCheckBox.setChecked(aBoolean);
                }
            }
        };
        mLoginViewModel.getAgreeProtocol().observe(requireActivity(), mAgreeProtocolObserver);
        mLoginView.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getLoginViewModel(LoginFragment.this).setAgreeProtocol(isChecked);
            }
        });
        mLoginView.protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts loading the protocol before its page is shown.
                getLoginViewModel(LoginFragment.this).loadProtocol(getActivity());
                showFragment(new ProtocolFragment());
            }
        });
        // Called after mAccountInput and mLoginView exist, because LiveData can deliver a stored
        // list at once and the observer writes to the field and builds the popup.
        observeAccountList();
        mLoginView.setVisibility(View.VISIBLE);
        return mLoginView;
    }

    /**
     * The phone page with its code button, shown at once: the player chose it here, so page 1's
     * quick-login check does not run again.
     */
    public final void showPhonePage() {
        PhoneBindFragment phonePage = new PhoneBindFragment();
        phonePage.isFirstLoad = false;
        showFragment(phonePage);
    }

    public final void observeAccountList() {
        mAccountListObserver = new Observer<List<UserEntity>>() {
            @Override
            public void onChanged(List<UserEntity> entities) {
                // Keeps the latest list, and the adapter is refreshed even when the list is empty
                // or null.
                setAccounts(LoginFragment.this, entities);

                if (getAccountAdapter(LoginFragment.this) != null) {
                    getAccountAdapter(LoginFragment.this).notifyDataSetChanged();
                }

                // With a null or empty list, nothing is selected and no popup is built.
                if (entities != null && entities.size() != 0) {
                    // Preselects only when nothing is chosen and the field is blank, so the
                    // player's own pick survives list updates. Example: with A (autoLogin 0) and B
                    // (autoLogin 1), B is selected; if no entry has 1, nothing is selected.
                    if (getSelectedAccount(LoginFragment.this) == null && TextUtils.isEmpty(getAccountInput(LoginFragment.this).getText().toString())) {
                        // Preselect the first account marked for auto login
                        for (UserEntity entity : entities) {
                            if (entity.getAutoLogin() == 1) {
                                setSelectedAccount(LoginFragment.this, entity);
                                getAccountInput(LoginFragment.this).setText(entity.getUserName());
                                break;
                            }
                        }
                    } else {
                        // Otherwise the field is refreshed from the selected account's name.
                        getAccountInput(LoginFragment.this).setText(getSelectedAccount(LoginFragment.this).getUserName());
                    }
                    // Only the first call builds the popup; later calls return at once.
                    createAccountPopup(getAccounts(LoginFragment.this));
                }
            }
        };
        mLoginViewModel.getUsers().observe(requireActivity(), mAccountListObserver);
    }

    /**
     * Does nothing until the popup exists. Otherwise it dismisses the popup if it is showing, or
     * shows it centred over the login view when the list has entries.
     */
    public final void toggleAccountList() {
        if (mAccountPopupWindow == null) {
            return;
        }
        if ((mAccountList == null || mAccountList.size() == 0) && !mAccountPopupWindow.isShowing()) {
            return;
        }
        if (mAccountPopupWindow.isShowing()) {
            mAccountPopupWindow.dismiss();
            return;
        }
        mAccountPopupWindow.showAtLocation(mLoginView, Gravity.CENTER, 0, 0);
    }

    public final void createAccountPopup(List<UserEntity> accounts) {
        if (mAccountPopupWindow == null) {
            RecyclerDialogView dropDownView = new RecyclerDialogView(getContext());
            // The adapter and AccountListener get the same list object, so a row deleted through
            // the listener is removed from the list the adapter draws.
            if (mAccountAdapter == null) {
                mAccountAdapter = new AccountAdapter(accounts);
                dropDownView.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mAccountAdapter.setListener(new AccountListener(this, accounts));
                dropDownView.recyclerView.setAdapter(mAccountAdapter);
            }
            // The width comes from a dimension resource looked up by name, and the height wraps
            // the list.
            int width = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
            mAccountPopupWindow = new PopupWindow(dropDownView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable and touchable outside, with a background set, so a touch outside the popup
            // or the back key dismisses it.
            mAccountPopupWindow.setFocusable(true);
            mAccountPopupWindow.setOutsideTouchable(true);
            mAccountPopupWindow.setBackgroundDrawable(new ColorDrawable());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the activity-bound registrations made in onCreateView and observeAccountList.
        removeObservers();
    }

    public final void removeObservers() {
        if (mLoginFailedObserver != null) {
            mLoginViewModel.getLoginFailed().removeObserver(mLoginFailedObserver);
        }
        if (mAgreeProtocolObserver != null) {
            mLoginViewModel.getAgreeProtocol().removeObserver(mAgreeProtocolObserver);
        }
        if (mAccountListObserver != null) {
            mLoginViewModel.getUsers().removeObserver(mAccountListObserver);
        }
    }

    /**
     * Runs after a deletion. The adapter redraws, and when the passed list is now empty,
     * toggleAccountList runs and dismisses the popup if it is showing.
     */
    public final void refreshAccountList(List<UserEntity> accounts) {
        if (mAccountAdapter != null) {
            mAccountAdapter.notifyDataSetChanged();
        }
        if (accounts != null && accounts.size() == 0) {
            toggleAccountList();
        }
    }

    /**
     * Handles taps in the popup rows. It indexes the list given to the adapter and reaches the
     * fragment's state through the static accessors.
     */
    public static class AccountListener
            implements AccountAdapter.AccountClickListener {

        public final LoginFragment loginFragment;
        public final List list;

        public AccountListener(LoginFragment loginFragment, List list) {
            this.loginFragment = loginFragment;
            this.list = list;
        }

        @Override
        public void onItemClick(View view, final int position) {
            // The position indexes the shared list, so the selection matches the row the adapter
            // drew. The popup then closes through the toggle.
            setSelectedAccount(this.loginFragment, (UserEntity) this.list.get(position));
            getAccountInput(this.loginFragment).setText(getSelectedAccount(this.loginFragment).getUserName());
            toggleAccountPopup(this.loginFragment);
        }

        @Override
        public void onDeleteClick(View view, final int position) {
            final UserEntity account = (UserEntity) this.list.get(position);
            String userType;
            // Picks a label resource by login type: 2, 1 and every other value each map to their
            // own string.
            switch (account.getLoginType()) {
                case 2:
                    userType = this.loginFragment.getStringByName("bok_string_account_type_phone_text");
                    break;
                case 1:
                    userType = this.loginFragment.getStringByName("bok_string_account_type_normal_text");
                    break;
                default:
                    userType = this.loginFragment.getStringByName("bok_string_account_type_visitor_text");
                    break;
            }
            // Deletion waits for confirmation, and the prompt is filled with the type label and
            // then the user name.
            new CustomDialog(this.loginFragment.getActivity(), String.format("是否删除%s:(%s)?", userType, account.getUserName()), new CustomDialog.DialogListener() {
                @Override
                public void onConfirm(View view) {
                    // Blanks the account field when it shows the deleted name.
                    String inputAccount = getAccountInput(AccountListener.this.loginFragment).getText().toString();
                    if (!TextUtils.isEmpty(inputAccount)) {
                        String sAccount = account.getUserName();
                        if (!TextUtils.isEmpty(sAccount) && sAccount.equals(inputAccount)) {
                            getAccountInput(AccountListener.this.loginFragment).setText("");
                        }
                    }
                    // Deletes the account through the view model, then removes it from the shared
                    // list the adapter shows.
                    getLoginViewModel(AccountListener.this.loginFragment).deleteAccount(account);
                    AccountListener.this.list.remove(account);
                    // The selection is cleared when its name matches the deleted one, not by
                    // object identity.
                    if (getSelectedAccount(AccountListener.this.loginFragment) != null && !TextUtils.isEmpty(getSelectedAccount(AccountListener.this.loginFragment).getUserName())) {
                        String selectedAccountName = getSelectedAccount(AccountListener.this.loginFragment).getUserName();
                        if (selectedAccountName.equals(account.getUserName())) {
                            setSelectedAccount(AccountListener.this.loginFragment, null);
                        }
                    }
                    // Redraws the list and, if it is now empty, closes the popup.
                    refreshAccounts(AccountListener.this.loginFragment, AccountListener.this.list);
                }
            }).show();
        }
    }

    /**
     * These static accessors let AccountListener and the anonymous listeners reach the fragment's
     * fields. The setters return the value they assign.
     */
    public static UserEntity setSelectedAccount(LoginFragment fragment, UserEntity userEntity) {
        fragment.mSelectAccount = userEntity;
        return userEntity;
    }

    public static void buildAccountPopup(LoginFragment fragment, List list) {
        fragment.createAccountPopup(list);
    }

    public static void refreshAccounts(LoginFragment fragment, List list) {
        fragment.refreshAccountList(list);
    }

    public static void toggleAccountPopup(LoginFragment loginFragment) {
        loginFragment.toggleAccountList();
    }

    public static BOkBaseLoginViewModel getLoginViewModel(LoginFragment loginFragment) {
        return loginFragment.mLoginViewModel;
    }

    public static UserEntity getSelectedAccount(LoginFragment loginFragment) {
        return loginFragment.mSelectAccount;
    }

    public static AccountAdapter getAccountAdapter(LoginFragment loginFragment) {
        return loginFragment.mAccountAdapter;
    }

    public static TextView getAccountInput(LoginFragment loginFragment) {
        return loginFragment.mAccountInput;
    }

    public static AccountSwitchPageView getLoginView(LoginFragment loginFragment) {
        return loginFragment.mLoginView;
    }

    public static List getAccounts(LoginFragment loginFragment) {
        return loginFragment.mAccountList;
    }

    public static List setAccounts(LoginFragment loginFragment, List list) {
        loginFragment.mAccountList = list;
        return loginFragment.mAccountList;
    }
}
