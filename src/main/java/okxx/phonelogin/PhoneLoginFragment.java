/*
 * Phone-and-code login screen. onCreateView builds the view and binds it two ways to the
 * activity-scoped login view model: the account name fills the phone field, and the protocol
 * agreement flag is kept in step with the checkbox. The login button validates input before
 * calling loginWithPhone. The protocol link loads the protocol and shows ProtocolFragment. Both
 * observers are bound to the activity and are removed in onDestroyView.
 */
package okxx.phonelogin;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.in.task.login.BOkBaseLoginViewModel;

import account.security.AccountSecurityFragment;
import okxx.loginpages.PhoneLoginView;
import okxx.protocol.ProtocolFragment;
import sdk.util.PhoneNumberUtil;

public class PhoneLoginFragment extends AccountSecurityFragment {
    public BOkBaseLoginViewModel loginViewModel;

    public Observer<String> inputObserver;
    public Observer<Boolean> agreeObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is the same activity-scoped instance the account login screen uses, so the
        // agreement flag and account name are shared between the two screens.
        loginViewModel = ViewModelProviders.of(requireActivity()).get(BOkBaseLoginViewModel.class);
        final PhoneLoginView loginPage = new PhoneLoginView(getContext());
        inputObserver = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String phone) {
                // Unlike the account screen, null and empty values are also written into the
                // field.
                loginPage.phoneInput.setText(phone);
            }
        };
        loginViewModel.getAccountName().observe(requireActivity(), inputObserver);

        loginPage.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BOkBaseActivity activity = (BOkBaseActivity) getActivity();
                activity.getCachedFragmentManager().popBackStack();
            }
        });

        loginPage.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: agreement, non-empty phone, phone format,
                // non-empty code. The first one that fails shows its toast and stops, so only
                // input that passes all four reaches loginWithPhone.
                if (!loginPage.agreementCheckBox.isChecked()) {
                    showToast("bok_string_agree_protocol_tip_text");
                    return;
                }

                String phone = loginPage.phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }

                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }

                String verifyCode = loginPage.verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("bok_string_input_verify_code");
                    return;
                }

                loginViewModel.loginWithPhone(getActivity(), phone, verifyCode);
            }
        });

        agreeObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean agree) {
                // A null value carries no state, so the checkbox is left as it is.
                if (agree == null) {
                    return;
                }
                // This comparison breaks a loop. setChecked fires the change listener, which
                // writes back to the view model, which emits again; on that second round the
                // values are equal, so nothing more happens.
                if (loginPage.agreementCheckBox.isChecked() != agree) {
                    loginPage.agreementCheckBox.setChecked(agree);
                }
            }
        };
        loginViewModel.getAgreeProtocol().observe(requireActivity(), agreeObserver);

        loginPage.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is stored in the shared view model, so it survives this view and
                // reaches the observer above.
                loginViewModel.setAgreeProtocol(isChecked);
            }
        });

        loginPage.protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Protocol loading is started before the protocol fragment is shown.
                loginViewModel.loadProtocol(getActivity());
                ProtocolFragment fragment = new ProtocolFragment();
                showFragment(fragment);
            }
        });

        return loginPage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeOwnObservers();
    }

    /**
     * The null checks cover a destroy that happens before onCreateView has assigned the observers.
     */
    public final void removeOwnObservers() {
        if (inputObserver != null) {
            loginViewModel.getAccountName().removeObserver(inputObserver);
        }

        if (agreeObserver != null) {
            loginViewModel.getAgreeProtocol().removeObserver(agreeObserver);
        }
    }
}
