/*
 * Shows a login screen with phone entry, a code button and an agreement checkbox, wired to an
 * activity-scoped view model through LiveData observers. onCreateView attaches observers for code
 * state, countdown, account name, agreement, protocol data and login failure. On a first load it
 * hides the view until the stored current user is checked; that check either shows the form, opens
 * account login, or offers a token login through a dialog. Each observer is kept in a field so
 * onDestroyView can detach it through removeOwnObservers. isFirstLoad lives on the fragment
 * instance, so it persists across view recreations.
 */
package okxx.phonebind;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.in.task.login.BOkBaseLoginViewModel;

import java.util.Locale;

import account.security.AccountSecurityFragment;
import okxx.accountlogin.AccountLoginFragment;
import okxx.dialog.AutoLoginDialog;
import okxx.login.LoginFragment;
import okxx.loginpages.LogoAgreementView;
import okxx.model.ResultCallback;
import okxx.paydb.UserEntity;
import okxx.phonelogin.PhoneLoginFragment;
import okxx.protocol.ProtocolData;
import okxx.protocol.ProtocolFragment;
import sdk.util.PhoneNumberUtil;
import sdk.util.OrderManager;

/**
 * showFragment, showToast, loadDrawable and getStringByName are inherited helpers, not defined in
 * this class.
 */
public class PhoneBindFragment extends AccountSecurityFragment {

    /**
     * 渲染布局的对象
     */
    public LogoAgreementView view;
    /**
     * 业务功能处理类
     */
    public BOkBaseLoginViewModel loginViewModel;

    /**
     * Starts true and is set false only by loginFailedObserver; once false, onCreateView skips the
     * hidden first-load path.
     */
    public boolean isFirstLoad = true;

    /**
     * Each observer is held in a field so removeOwnObservers can detach that exact instance; all
     * of them are observed with the activity as owner.
     */
    public Observer<Integer> loginStateObserver;
    public Observer<Integer> codeCountdownObserver;
    public Observer<Boolean> checkedObserver;
    public Observer<Boolean> loginFailedObserver;
    public Observer<UserEntity> currentUserObserver;
    public Observer<Boolean> resultObserver;
    public Observer<String> accountNameObserver;
    public Observer<ProtocolData> protocolObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取业务功能处理对象
        loginViewModel = ViewModelProviders.of(requireActivity()).get(BOkBaseLoginViewModel.class);
        // The view model is taken from the activity, so any fragment of the same activity that
        // asks for this class gets the same instance and state.
        view = new LogoAgreementView(getContext());

        // The account-login label swaps in AccountLoginFragment on the back stack, so pressing
        // back returns to this screen.
        view.accountLoginLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginFragment bind = new AccountLoginFragment();
                ((BOkBaseActivity) getActivity()).replaceFragmentWithBackStack(bind);
            }
        });
        // No visitor login is offered on this screen.
        view.visitorLoginLabel.setVisibility(View.GONE);

        loginStateObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The observer is tied to the activity's lifecycle, so it can still fire after
                // this fragment is detached, when getActivity is null.
                if (getActivity() == null) {
                    return;
                }
                // Null and 0 are ignored. A state of 1 moves to PhoneLoginFragment and then resets
                // the state, so the 1 is not acted on again.
                if (integer == null || integer == 0) {
                    return;
                }
                if (integer == 1) {
                    PhoneLoginFragment phoneLogin = new PhoneLoginFragment();
                    ((BOkBaseActivity) getActivity()).replaceFragmentWithBackStack(phoneLogin);
                    loginViewModel.resetCodeState();
                }
            }
        };
        // Observers are bound to the activity, not the view, so they outlive onDestroyView;
        // removeOwnObservers detaches them there.
        loginViewModel.getCodeState().observe(requireActivity(), loginStateObserver);

        // Both drawables are loaded once per view and captured by the countdown observer below.
        final Drawable enabledBackground = loadDrawable("bok_xml_ensure_bg");
        final Drawable disabledBackground = loadDrawable("bok_xml_ensure_disable_bg");

        codeCountdownObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

                if (getActivity() == null) {
                    return;
                }
                if (integer == null) {
                    return;
                }

                // Countdown values: 0 re-enables the button with its normal label; a positive
                // value such as 5 shows 发送中(5) and blocks clicks; negative values leave the button
                // as it is.
                if (integer < 0) {
                    return;
                }

                if (integer == 0) {
                    view.getCodeButton.setClickable(true);
                    view.getCodeButton.setBackground(enabledBackground);
                    view.getCodeButton.setText(getStringByName("bok_string_get_verify_code"));
                } else {
                    view.getCodeButton.setClickable(false);
                    view.getCodeButton.setBackground(disabledBackground);
                    view.getCodeButton.setText(String.format(Locale.getDefault(), "发送中(%d)", integer));
                }

            }
        };

        // 点击获取验证码
        view.getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed, so input made only of spaces counts as empty. An empty or
                // badly formatted number stops with a toast before any code is sent.
                String phone = view.phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }
                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }
                loginViewModel.sendLoginCode(getActivity(), phone);
            }
        });
        // After the click listener, which makes the button clickable again: a running countdown
        // handed to a new view keeps it disabled.
        loginViewModel.getCountdownSeconds().observe(requireActivity(), codeCountdownObserver);

        accountNameObserver = new Observer<String>() {
            @Override
            public void onChanged(String phone) {
                // A null or empty name leaves whatever the user has typed.
                if (!TextUtils.isEmpty(phone)) {
                    view.phoneInput.setText(phone);
                }
            }
        };
        loginViewModel.getAccountName().observe(requireActivity(), accountNameObserver);

        checkedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChecked) {
                if (isChecked == null) {
                    return;
                }
                // setChecked only notifies the listener below when the state actually changes, so
                // the same value written back to the view model ends there instead of looping.
                view.agreementCheckBox.setChecked(isChecked);
            }
        };
        loginViewModel.getAgreeProtocol().observe(requireActivity(), checkedObserver);


        view.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // User taps flow back into the shared view model, so the flag is kept beyond this
                // view.
                loginViewModel.setAgreeProtocol(isChecked);
            }
        });

        view.protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The protocol page opens only once non-null protocol data arrives; the observer
                // is attached before loading starts. A tap made while it still waits replaces it.
                if (protocolObserver != null) {
                    loginViewModel.getProtocolData().removeObserver(protocolObserver);
                }
                protocolObserver = new Observer<ProtocolData>() {
                    @Override
                    public void onChanged(ProtocolData protocolData) {
                        if (protocolData == null) {
                            return;
                        }
                        // One page per click: this click's observer is done once it has opened it.
                        loginViewModel.getProtocolData().removeObserver(this);
                        ProtocolFragment protocol = new ProtocolFragment();
                        ((BOkBaseActivity) getActivity()).replaceFragmentWithBackStack(protocol);
                    }
                };
                loginViewModel.getProtocolData().observe(PhoneBindFragment.this.requireActivity(), protocolObserver);
                // If the LiveData already holds protocol data, the new observer receives it on
                // attach while the activity is started, so the page can open before loadProtocol
                // finishes.
                loginViewModel.loadProtocol(getActivity());
            }
        });

        loginFailedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean failed) {
                if (failed == null) {
                    return;
                }
                // After a failed token login, later views of this fragment skip the quick-login
                // check and show at once.
                if (failed) {
                    isFirstLoad = false;
                }
            }
        };
        loginViewModel.getLoginFailed().observe(requireActivity(), loginFailedObserver);

        // A view recreated after a failed token login is shown at once, and no current-user
        // observer is created.
        if (!isFirstLoad) {
            view.setVisibility(View.VISIBLE);
            return view;
        }
        view.setVisibility(View.INVISIBLE);
        // 没有快速登录的用户时直接显示界面，否则先确认快速登录
        currentUserObserver = new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                if (userEntity == null) {
                    view.setVisibility(View.VISIBLE);
                    return;
                }
                // While the activity is finishing, neither the form nor a dialog is opened.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String remindMsg = userEntity.getUserName();
                // A user without a token gets the form and a toast. Only when the view model has
                // no login name yet is the name filled from this user and account login opened;
                // otherwise the user stays here.
                if (TextUtils.isEmpty(userEntity.getToken())) {
                    view.setVisibility(View.VISIBLE);
                    showToast("bok_string_account_had_modify_text");

                    String accountName = loginViewModel.getLoginName();
                    if (TextUtils.isEmpty(accountName)) {
                        loginViewModel.setLoginName(userEntity.getUserName());
                        AccountLoginFragment bind = new AccountLoginFragment();
                        ((BOkBaseActivity) getActivity()).replaceFragmentWithBackStack(bind);
                    }
                } else {
                    // When OrderManager reports finished, no dialog is shown. The check is
                    // repeated in onResult because the state can change while the dialog is open.
                    if (OrderManager.getInstance().isFinished()) {
                        return;
                    }
                    // 提示
                    AutoLoginDialog confirmDialog = new AutoLoginDialog(getActivity(), remindMsg, new ResultCallback<Void>() {
                        @Override
                        public void onResult(Void unused) {
                            if (OrderManager.getInstance().isFinished()) {
                                return;
                            }
                            // LiveData.observe must be called on the main thread, so the observer
                            // setup and login start are posted with runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result observer is attached before loginWithToken starts, so
                                    // its result is not missed.
                                    resultObserver = new Observer<Boolean>() {
                                        @Override
                                        public void onChanged(Boolean failed) {
                                            if (failed == null) {
                                                return;
                                            }
                                            // On failure the flag is reset first, then loginType
                                            // picks the next screen: 0 shows this form, 2 opens
                                            // LoginFragment with the name filled, and any other
                                            // type opens AccountLoginFragment through showFragment
                                            // rather than the back-stack replace.
                                            // loginFailedObserver listens to the same LiveData and
                                            // also sees true, which clears isFirstLoad.
                                            if (failed) {
                                                loginViewModel.resetLoginFailed();
                                                int loginType = userEntity.getLoginType();
                                                if (loginType == 0) {
                                                    view.setVisibility(View.VISIBLE);
                                                } else if (loginType == 2) {
                                                    loginViewModel.setLoginName(userEntity.getUserName());
                                                    LoginFragment login = new LoginFragment();
                                                    ((BOkBaseActivity) getActivity()).replaceFragmentWithBackStack(login);
                                                } else {
                                                    loginViewModel.setLoginName(userEntity.getUserName());
                                                    AccountLoginFragment bind = new AccountLoginFragment();
                                                    PhoneBindFragment.this.showFragment(bind);
                                                }
                                            }
                                        }
                                    };
                                    loginViewModel.getLoginFailed().observe(requireActivity(), resultObserver);
                                    loginViewModel.loginWithToken(getActivity(), userEntity);
                                }
                            });
                        }

                        @Override
                        public void onExtras(Bundle bundle) {
                            // Any earlier failure is cleared before switching to LoginFragment.
                            loginViewModel.resetLoginFailed();
                            LoginFragment login = new LoginFragment();
                            ((BOkBaseActivity) getActivity()).replaceFragmentWithBackStack(login);
                        }
                    });
                    confirmDialog.show();
                }
            }
        };
        // This is observed last, so every other observer already exists when the current user
        // value, which may be delivered at once, triggers navigation.
        loginViewModel.getCurrentUserLiveData().observe(requireActivity(), currentUserObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers are owned by the activity, not the view. Without this step, each new view
        // would add another set of observers, and the old ones would keep updating the destroyed
        // view.
        removeOwnObservers();
    }

    /**
     * Each observer is checked for null because some are never created, e.g. currentUserObserver when
     * the view is shown without the quick-login check.
     */
    public final void removeOwnObservers() {
        if (loginStateObserver != null) {
            loginViewModel.getCodeState().removeObserver(loginStateObserver);
        }
        if (codeCountdownObserver != null) {
            loginViewModel.getCountdownSeconds().removeObserver(codeCountdownObserver);
        }
        if (checkedObserver != null) {
            loginViewModel.getAgreeProtocol().removeObserver(checkedObserver);
        }
        if (loginFailedObserver != null) {
            loginViewModel.getLoginFailed().removeObserver(loginFailedObserver);
        }
        if (currentUserObserver != null) {
            loginViewModel.getCurrentUserLiveData().removeObserver(currentUserObserver);
        }
        // resultObserver and loginFailedObserver both listen to getLoginFailed, so each must be
        // removed on its own.
        if (resultObserver != null) {
            loginViewModel.getLoginFailed().removeObserver(resultObserver);
        }
        if (accountNameObserver != null) {
            loginViewModel.getAccountName().removeObserver(accountNameObserver);
        }
        // protocolObserver may already have removed itself after opening the page; removing an
        // observer that is no longer attached does nothing in LiveData.
        if (protocolObserver != null) {
            loginViewModel.getProtocolData().removeObserver(protocolObserver);
        }
    }

}
