/*
 * Wires the register page's widgets to the activity-scoped login view model shared with the other
 * login pages. Clicks call into the view model to generate an account, register or load the
 * agreement. Two LiveData observers push its state back into the inputs and the agreement
 * checkbox. The observers are owned by the activity, so onDestroyView removes them to keep a
 * discarded page from being updated.
 */
package okxx.register;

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
import okxx.loginpages.RegisterPageView;
import okxx.protocol.ProtocolFragment;

/**
 * 账号注册: a random account can be generated; registering logs the new account in, after a
 * screenshot of this page is saved to the gallery.
 */
public class RegisterFragment extends AccountSecurityFragment {
    public BOkBaseLoginViewModel registerViewModel;

    public Observer<Bundle> generatedObserver;
    public Observer<Boolean> agreeObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        registerViewModel = ViewModelProviders.of(requireActivity()).get(BOkBaseLoginViewModel.class);
        final RegisterPageView registerView = new RegisterPageView(getContext());

        registerView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BOkBaseActivity) getActivity()).getCachedFragmentManager().popBackStack();
            }
        });

        registerView.randomAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives later through getGeneratedAccount, not as a return value.
                registerViewModel.generateAccount();
            }
        });

        generatedObserver = new Observer<Bundle>() {
            @Override
            public void onChanged(@Nullable Bundle account) {
                if (account == null) {
                    return;
                }
                // The Bundle keys are "name" and "password"; a missing key gives null, which
                // clears that field.
                registerView.accountInput.setText(account.getString("name"));
                registerView.passwordInput.setText(account.getString("password"));
            }
        };
        registerViewModel.getGeneratedAccount().observe(requireActivity(), generatedObserver);

        registerView.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order agreement, account, password, and the first failure
                // shows its toast and stops. Both values are trimmed, so input of only spaces
                // counts as empty.
                if (!registerView.agreeCheckBox.isChecked()) {
                    showToast("bok_string_agree_protocol_tip_text");
                    return;
                }
                String account = registerView.accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("bok_string_input_account");
                    return;
                }
                String password = registerView.passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("bok_string_input_password");
                    return;
                }
                registerViewModel.register(getActivity(), account, password);
            }
        });

        agreeObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean agree) {
                if (agree == null) {
                    return;
                }
                // Only a differing value is applied. setChecked fires the listener below, which
                // writes the value back to the view model; on that echo the values already match,
                // so the cycle ends.
                if (registerView.agreeCheckBox.isChecked() != agree) {
                    registerView.agreeCheckBox.setChecked(agree);
                }
            }
        };
        registerViewModel.getAgreeProtocol().observe(requireActivity(), agreeObserver);
        registerView.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the view model's agreement flag in step with the box, so the flag outlives
                // this view and other pages using the same view model see it.
                registerViewModel.setAgreeProtocol(isChecked);
            }
        });

        registerView.protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load starts before the agreement page opens; that page observes the same
                // view model and shows the text once it arrives.
                registerViewModel.loadProtocol(getActivity());
                showFragment(new ProtocolFragment());
            }
        });

        return registerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (generatedObserver != null) {
            registerViewModel.getGeneratedAccount().removeObserver(generatedObserver);
        }
        if (agreeObserver != null) {
            registerViewModel.getAgreeProtocol().removeObserver(agreeObserver);
        }
    }
}
