/*
 * Account-and-password login screen. onCreateView builds the view, wires its buttons and observes
 * two sources: the view model's login name, which fills the account field, and the stored user
 * list, whose first non-empty emission builds the saved-account popup. Popup rows are handled by
 * AccountItemListener, which calls back through the static accessors. togglePopup shows or
 * dismisses the popup and swaps the arrow icon. Both observers are bound to the activity, so
 * onDestroyView removes them.
 */
package okxx.accountlogin;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.in.task.login.BOkBaseLoginViewModel;

import java.util.List;

import okxx.account2.AccountAdapter;
import account.security.AccountSecurityFragment;
import okxx.loginpages.AccountLoginView;
import okxx.loginpages.RecyclerDialogView;
import okxx.paydb.DatabaseHolder;
import okxx.paydb.UserEntity;
import okxx.register.RegisterFragment;
import sdk.util.ResourceUtil;

/**
 * 账号登陆
 */
public class AccountLoginFragment extends AccountSecurityFragment {
    public AccountLoginView loginView;
    /**
     * Built once by createPopup and never rebuilt; while it is null, togglePopup does nothing.
     */
    public PopupWindow popupWindow;
    public BOkBaseLoginViewModel loginViewModel;

    public Observer<String> inputObserver;
    public Observer<List<UserEntity>> accountsObserver;
    /**
     * Holds the list from the first non-empty emission; later emissions do not replace it.
     */
    public AccountAdapter accountAdapter;

    public static void togglePopupFromView(AccountLoginFragment fragment) {
        fragment.togglePopup();
    }

    public static BOkBaseLoginViewModel getViewModel(AccountLoginFragment fragment) {
        return fragment.loginViewModel;
    }

    public static AccountLoginView getLoginView(AccountLoginFragment fragment) {
        return fragment.loginView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so the phone login screen gets this same view model instance.
        loginViewModel = ViewModelProviders.of(requireActivity()).get(BOkBaseLoginViewModel.class);

        loginView = new AccountLoginView(getContext());
        loginView.previewCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopup();
            }
        });

        loginView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops this fragment off the activity's cached back stack; the activity
                // must be a BOkBaseActivity or the cast fails.
                BOkBaseActivity okBaseActivity = (BOkBaseActivity) getActivity();
                okBaseActivity.getCachedFragmentManager().popBackStack();
            }
        });

        loginView.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and shows
                // a prompt instead of sending a login.
                String account = loginView.accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("bok_string_input_account");
                    return;
                }

                String password = loginView.passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("bok_string_input_password");
                    return;
                }
                loginViewModel.accountLogin(getActivity(), account, password);
            }
        });

        loginView.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterFragment fragment = new RegisterFragment();
                BOkBaseActivity okBaseActivity = (BOkBaseActivity) getActivity();
                okBaseActivity.replaceFragmentWithBackStack(fragment);
            }
        });

        inputObserver = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Null or empty names are skipped, so a cleared value never wipes what the user
                // typed.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                loginView.accountInput.setText(s);
            }
        };
        // The owner is the activity, not this view, so the observer would outlive the view;
        // removeOwnObservers detaches it.
        loginViewModel.getLoginNameLiveData().observe(requireActivity(), inputObserver);

        accountsObserver = new Observer<List<UserEntity>> () {
            @Override
            public void onChanged(@Nullable List<UserEntity> users) {
                // createPopup returns early once the popup exists, so later emissions only set the
                // icon's visibility. An empty or null list hides the icon but leaves any existing
                // popup in place.
                if ((users != null) && (users.size() > 0)) {
                    createPopup(users);
                    loginView.previewCloseIcon.setVisibility(View.VISIBLE);
                } else {
                    loginView.previewCloseIcon.setVisibility(View.INVISIBLE);
                }
            }
        };
        DatabaseHolder.getInstance().getUserDao().getAllLive().observe(requireActivity(), accountsObserver);
        return loginView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeOwnObservers();
    }

    public static void updateAccounts(AccountLoginFragment fragment, List list) {
        fragment.updateAccountList(list);
    }

    public final void removeOwnObservers() {
        if(inputObserver != null){
            loginViewModel.getLoginNameLiveData().removeObserver(inputObserver);
        }

        if(accountsObserver != null){
            DatabaseHolder.getInstance().getUserDao().getAllLive().removeObserver(accountsObserver);
        }
    }

    /**
     * Called after a delete. The adapter already holds the changed list, so a notify is enough.
     * When the list becomes empty, the popup is toggled.
     */
    public final void updateAccountList(List<UserEntity> users) {
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }

        if ((users != null) && (users.size() == 0)) {
            togglePopup();
        }
    }

    /**
     * Builds the popup at most once. The adapter and its item listener get the same users list, so
     * a row position is valid for both.
     */
    public final void createPopup(final List<UserEntity> users) {
        if (popupWindow != null) {
            return;
        }

        final RecyclerDialogView dialogView = new RecyclerDialogView(getContext());
        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter(users);
            dialogView.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            accountAdapter.setListener(new AccountItemListener(this, users));
            dialogView.recyclerView.setAdapter(accountAdapter);
        }

        // The width comes from a dimension resource looked up by name, and the height wraps the
        // content.
        int width = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
        popupWindow = new PopupWindow(dialogView, width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Because the popup is focusable, outside-touchable and has a background drawable, a touch
        // outside dismisses it and runs the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, however it is triggered, animates the icon back down 2 dp and
                // restores the closed image; the show branch of togglePopup does the reverse.
                TransitionManager.beginDelayedTransition(loginView, new ChangeBounds());
                loginView.previewCloseIcon.setTranslationY(dpToPx(2));
                loginView.previewCloseIcon.setImageDrawable(loadDrawable("bok_png_preview_close"));
            }
        });
    }

    public final void togglePopup() {
        if (popupWindow == null) {
            return;
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // The popup is centred over the whole login view, then the icon moves up 2 dp and
            // switches to the open image.
            popupWindow.showAtLocation(loginView, Gravity.CENTER, 0, 0);
            TransitionManager.beginDelayedTransition(loginView, new ChangeBounds());
            loginView.previewCloseIcon.setTranslationY(- dpToPx(2));
            loginView.previewCloseIcon.setImageDrawable(loadDrawable("bok_png_preview_open"));
        }
    }

}
