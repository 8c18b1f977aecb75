/*
 * Builds the account-security panels of a user center, each a form view wired to one
 * activity-scoped view model: a real-name form, a phone bind or unbind form, and a change-password
 * form. Button clicks check the inputs, then call view-model methods. Results come back through
 * LiveData observers that update the same view, show toasts or run a listener the caller supplies.
 * Observers are registered with the activity as lifecycle owner, so they outlive the fragment's
 * view; each is kept in a field so a later panel or onDestroyView can remove it. onCreate must run
 * before any create method, since each of them uses viewModel.
 */
package account.security;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.in.task.center.BOkUserCenterViewModel;

import java.util.Locale;

import okxx.realname2.RealNameInfo;
import okxx.dialog.CustomDialog;
import okxx.bindphone.BindPhoneView;
import okxx.modifypassword.ModifyPasswordView;
import okxx.view.StyledViewGroup;
import okxx.init.InitInfo;
import sdk.util.PhoneNumberUtil;
import sdk.util.ResourceUtil;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;
import okxx.poll.Poller;
import okxx.realname.RealNameFormView;

public class AccountSecurityFragment extends Fragment {

    public BOkUserCenterViewModel viewModel;

    /**
     * Each observer field holds the one most recently registered by a create method, so it can be
     * removed later; a new call overwrites the field.
     */
    public Observer<RealNameInfo> realNameStatusObserver;
    public Observer<Boolean> safeSuccessObserver;
    public Observer<Boolean> passwordChangeObserver;
    public Observer<Integer> countdownObserver;
    public Observer<String> phoneObserver;
    public Observer<Boolean> realNameSuccessObserver;

    /**
     * Observers are bound to the activity, not to this view, so they have to be dropped by hand
     * here or they would keep updating views that are no longer shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeObservers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment in it shares one view model. The create
        // methods and removeObservers depend on this being set here first: a subclass's observer
        // may call a create method as soon as its view exists, before onStart.
        viewModel = ViewModelProviders.of(requireActivity()).get(BOkUserCenterViewModel.class);
    }

    /**
     * Finds the drawable by resource name through ResourceUtil and loads it from this fragment's
     * resources, so the fragment must be attached.
     */
    public Drawable loadDrawable(String source) {
        return getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), source));
    }

    /**
     * Takes a string-resource key, not display text, and does nothing when the fragment is
     * detached.
     */
    public void showToast(String msg) {
        if (getActivity() != null) {
            ToastUtils.showToastByKey(getActivity(), msg);
        }
    }

    public String getStringByName(String name) {
        return ResourceUtil.getStringByName(getContext(), name);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 10 dp gives
     * 27.5 + 0.5 = 28.0, so 28.
     */
    public int dpToPx(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Pushes the fragment onto the back stack only when the host is a BOkBaseActivity; any other
     * host, a null fragment or a detached fragment leaves the screen as it is.
     */
    public void showFragment(Fragment fragment) {
        if (fragment == null || getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BOkBaseActivity) {
            BOkBaseActivity bokBaseActivity = (BOkBaseActivity) (getActivity());
            bokBaseActivity.replaceFragmentWithBackStack(fragment);
        }
    }

    /**
     * Builds the real-name form. One observer fills it once from the loaded status and another
     * reacts to a submission result; the status load is started only after both are registered, so
     * its result reaches them.
     */
    public StyledViewGroup createRealNameView(ViewGroup viewGroup) {
        final RealNameFormView realNameView = new RealNameFormView(getContext());
        realNameView.setVisibility(View.VISIBLE);
        realNameStatusObserver = new Observer<RealNameInfo>() {
            @Override
            public void onChanged(RealNameInfo realNameInfo) {
                // Removes itself on the first value, so the form is filled from the status at most
                // once and later values leave the user's edits alone.
                viewModel.getRealNameLiveData().removeObserver(realNameStatusObserver);
                // Only state 0 fills the form; null or any other state leaves the fields empty and
                // editable.
                if (realNameInfo == null || realNameInfo.getState() != 0) {
                    return;
                }
                // Fills and locks both fields and hides the verify button, so a recorded identity
                // cannot be submitted again from this form.
                realNameView.realNameInput.setText(realNameInfo.getRealName());
                realNameView.realNameInput.setEnabled(false);
                realNameView.idCardInput.setText(realNameInfo.getIdCard());
                realNameView.idCardInput.setEnabled(false);
                realNameView.verifyButton.setVisibility(View.GONE);
                realNameView.requestLayout();
            }
        };
        viewModel.getRealNameLiveData().observe(requireActivity(), realNameStatusObserver);
        realNameSuccessObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (success) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_real_name_success_text");
                    realNameView.realNameInput.setEnabled(false);
                    realNameView.idCardInput.setEnabled(false);
                    realNameView.verifyButton.setVisibility(View.GONE);
                    realNameView.requestLayout();
                    // Resets the shared result to false before detaching: LiveData hands its
                    // latest value to each new observer, so leaving true would replay the success
                    // toast on the next real-name panel.
                    viewModel.realNameSubmitResult.setValue(false);
                    viewModel.getRealNameSubmitResult().removeObserver(realNameSuccessObserver);
                    // The init info may be absent, and then no poller step runs.
                    InitInfo initInfo = OrderManager.getInstance().getInitInfo();
                    if (initInfo != null) {
                        // Poller handling only runs when the init info flags "1". An adult has
                        // the poller cancelled; a minor gets verification loaded.
                        if (initInfo.getIsAntiAddiction().equals("1")) {
                            boolean adult = OrderManager.getInstance().isAdult();
                            if (adult) {
                                Poller.getInstance().cancel();
                            } else {
                                Poller.loadVerify(getActivity());
                            }
                        }
                    }
                }
            }
        };
        viewModel.getRealNameSubmitResult().observe(requireActivity(), realNameSuccessObserver);
        realNameView.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, and each empty field stops the submit with its own toast
                // before anything is sent.
                String realName = realNameView.realNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_input_real_name_text");
                    return;
                }
                String idCard = realNameView.idCardInput.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_input_id_card_text");
                    return;
                }
                // Stops the status observer before submitting, so a status value that arrives late
                // no longer refills or locks the fields over what was typed.
                if (realNameStatusObserver != null) {
                    viewModel.getRealNameLiveData().removeObserver(realNameStatusObserver);
                }

                viewModel.submitRealName(getActivity(), realName, idCard);
            }
        });
        viewModel.loadRealNameState(getActivity());
        realNameView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // When the form leaves the window its submit-result observer goes too; the status
                // observer is left for removeObservers.
                if (realNameSuccessObserver != null) {
                    viewModel.getRealNameSubmitResult().removeObserver(realNameSuccessObserver);
                }
            }
        });
        return realNameView;
    }

    /**
     * Builds the phone form for binding or, when isUnBind is true, unbinding; the flag picks the
     * button label and which view-model call the bind button makes. The caller's listener runs
     * when the bind state reports success.
     */
    public StyledViewGroup createPhoneBindView(ViewGroup parent, final boolean isUnBind, View.OnClickListener onClickListener) {
        final BindPhoneView phoneBindView = new BindPhoneView(getContext());
        phoneBindView.setVisibility(View.VISIBLE);
        if (isUnBind) {
            phoneBindView.bindButton.setText("解绑");
        }
        phoneBindView.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order empty phone, phone format, empty code, and each failure
                // ends the click with its own toast.
                String phone = phoneBindView.phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }
                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }
                String code = phoneBindView.verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("bok_string_input_verify_code");
                    return;
                }
                if (isUnBind) {
                    viewModel.unbindPhone(getActivity(), phone, code);
                } else {
                    viewModel.bindPhone(getActivity(), phone, code);
                }
            }
        });
        // Both backgrounds are loaded once and shared by every countdown update below.
        final Drawable drawable = loadDrawable("bok_xml_ensure_bg");
        final Drawable disableDrawable = loadDrawable("bok_xml_ensure_disable_bg");
        // The last panel's countdown observer goes with it.
        if (countdownObserver != null) {
            viewModel.getCountdownLiveData().removeObserver(countdownObserver);
        }
        countdownObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer countdown) {
                // Countdown values can arrive while the fragment is detached; the guard keeps
                // getStringByName and the view updates from running without an activity.
                if (getActivity() == null) {
                    return;
                }

                // Null and negative values are ignored. 0 restores the enabled button and its
                // label, and any positive value, such as 45, disables it and shows 发送中(45).
                if (countdown == null || countdown < 0) {
                    return;
                }
                if (countdown == 0) {
                    phoneBindView.getCodeButton.setClickable(true);
                    phoneBindView.getCodeButton.setBackground(drawable);
                    phoneBindView.getCodeButton.setText(getStringByName("bok_string_get_verify_code"));
                } else {
                    phoneBindView.getCodeButton.setClickable(false);
                    phoneBindView.getCodeButton.setBackground(disableDrawable);
                    phoneBindView.getCodeButton.setText(String.format(Locale.getDefault(), "发送中(%d)", countdown));
                }
            }
        };
        phoneBindView.getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same phone checks as the bind button; the code is then requested with the
                // purpose "bind".
                String phone = phoneBindView.phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }
                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }

                viewModel.sendVerificationCode(getActivity(), phone, "bind");
            }
        });
        // After the click listener, which makes the button clickable again: a running countdown
        // handed to a new panel keeps it disabled.
        viewModel.getCountdownLiveData().observe(requireActivity(), countdownObserver);
        phoneObserver = new Observer<String>() {
            @Override
            public void onChanged(String phone) {
                // Prefills the phone input with the known number; an empty or null value leaves
                // the typed text in place.
                if (!TextUtils.isEmpty(phone)) {
                    phoneBindView.phoneInput.setText(phone);
                }
            }
        };
        viewModel.getPhoneLiveData().observe(requireActivity(), phoneObserver);
        safeSuccessObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean succ) {
                if (getActivity() == null) {
                    return;
                }
                // On success the caller's listener is called with a null view, so it must not rely
                // on its argument.
                if (succ) {
                    showToast("bok_string_account_safe_success_text");
                    onClickListener.onClick(null);
                }
            }
        };
        viewModel.getPhoneBindState().observe(requireActivity(), safeSuccessObserver);
        return phoneBindView;
    }

    /**
     * Builds the change-password form for the number the view model already holds. The code is
     * sent to that number, not to a typed one, and the caller's listener runs once the change
     * succeeds.
     */
    public StyledViewGroup createChangePasswordView(ViewGroup parent, View.OnClickListener onClickListener) {
        final ModifyPasswordView changePasswordView = new ModifyPasswordView(getContext());
        changePasswordView.setVisibility(View.VISIBLE);

        Log.i("xqx-test", "getChangePasswordAndEvent: ============== " + changePasswordView.getVisibility());
        // The title shows the phone at build time; a later change of the stored phone does not
        // update it.
        changePasswordView.titleView.setText(String.format("手机号:%s", viewModel.getPhone()));
        changePasswordView.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = changePasswordView.passwordInput.getText().toString().trim();
                // Each password is checked for being empty, then for a trimmed length of 6 to 20
                // inclusive: "abc12" (5) fails and "abc123" (6) passes. Equality is checked only
                // after both pass.
                int passwordCount = password.length();
                if (TextUtils.isEmpty(password)) {
                    showToast("bok_string_input_password");
                    return;
                }
                if (passwordCount < 6 || passwordCount > 20) {
                    showToast("bok_string_input_password_count_not_match");
                    return;
                }
                final String passwordAgain = changePasswordView.confirmPasswordInput.getText().toString().trim();
                int passwordAgainCount = passwordAgain.length();
                if (TextUtils.isEmpty(passwordAgain)) {
                    showToast("bok_string_input_password_again");
                    return;
                }
                if (passwordAgainCount < 6 || passwordAgainCount > 20) {
                    showToast("bok_string_input_password_count_not_match");
                    return;
                }
                if (!password.equals(passwordAgain)) {
                    showToast("bok_string_input_password_not_match");
                    return;
                }

                String code = changePasswordView.verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("bok_string_input_verify_code");
                    return;
                }
                // The phone is read again at click time; with none stored the change is not sent
                // and only a tip is shown.
                final String phoneNumber = viewModel.getPhone();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("bok_string_account_safe_tip_text");
                } else {
                    // Ask for confirmation before submitting the change
                    CustomDialog tipDialog = new CustomDialog(getActivity(), getStringByName("bok_string_switch_account_tip_text"),
                            "修改", false, new CustomDialog.DialogListener() {
                        @Override
                        public void onConfirm(View bInfo) {
                            // Runs only when the dialog is confirmed, and sends both password
                            // entries with the code.
                            viewModel.changePassword(getActivity(), phoneNumber, password, passwordAgain, code);
                        }
                    });
                    tipDialog.show();
                }
            }
        });

        Drawable drawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "bok_xml_ensure_bg"));
        final Drawable disableDrawable = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "bok_xml_ensure_disable_bg"));
        // The last panel's countdown observer goes with it.
        if (countdownObserver != null) {
            viewModel.getCountdownLiveData().removeObserver(countdownObserver);
        }
        countdownObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer countdown) {
                if (getActivity() == null) {
                    return;
                }

                if (countdown == null || countdown < 0) {
                    return;
                }
                if (countdown == 0) {
                    changePasswordView.getCodeButton.setClickable(true);
                    changePasswordView.getCodeButton.setBackground(drawable);
                    changePasswordView.getCodeButton.setText(getStringByName("bok_string_get_verify_code"));
                } else {
                    changePasswordView.getCodeButton.setClickable(false);
                    changePasswordView.getCodeButton.setBackground(disableDrawable);
                    changePasswordView.getCodeButton.setText(String.format(Locale.getDefault(), "发送中(%d)", countdown));
                }
            }
        };
        changePasswordView.getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored phone, checked for presence and format, and requests the code
                // with the purpose "find".
                String phone = viewModel.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_account_safe_tip_text");
                    return;
                }

                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }

                viewModel.sendVerificationCode(getActivity(), phone, "find");
            }
        });
        // Since the previous countdown observer was removed above, one running countdown drives
        // only the panel built last, whichever form it is.
        viewModel.getCountdownLiveData().observe(requireActivity(), countdownObserver);
        // Each visit builds a new panel: the last panel's observer goes, so one change is told once.
        if (passwordChangeObserver != null) {
            viewModel.getPasswordChangedState().removeObserver(passwordChangeObserver);
        }
        passwordChangeObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (getActivity() == null) {
                    return;
                }
                // Same null-view call to the caller's listener as in the phone panel.
                if (success) {
                    showToast("bok_string_change_password_success_text");
                    onClickListener.onClick(null);
                }
            }
        };
        viewModel.getPasswordChangedState().observe(requireActivity(), passwordChangeObserver);
        return changePasswordView;
    }

    /**
     * Removes every observer a create method left in its field. Fields that were never set are
     * skipped, and removing an observer that is already gone does nothing.
     */
    public void removeObservers() {
        // Null when the view is destroyed before onCreate ever ran. Nothing was observed in that
        // case.
        if (viewModel == null) {
            return;
        }
        if (realNameStatusObserver != null) {
            viewModel.getRealNameLiveData().removeObserver(realNameStatusObserver);
        }
        if (realNameSuccessObserver != null) {
            viewModel.getRealNameSubmitResult().removeObserver(realNameSuccessObserver);
        }
        if (countdownObserver != null) {
            viewModel.getCountdownLiveData().removeObserver(countdownObserver);
        }
        if (phoneObserver != null) {
            viewModel.getPhoneLiveData().removeObserver(phoneObserver);
        }
        if (safeSuccessObserver != null) {
            viewModel.getPhoneBindState().removeObserver(safeSuccessObserver);
        }
        if (passwordChangeObserver != null) {
            viewModel.getPasswordChangedState().removeObserver(passwordChangeObserver);
        }
    }
}
