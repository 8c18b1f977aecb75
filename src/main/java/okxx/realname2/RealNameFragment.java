/*
 * Shows the real-name page inside the account security screen, using a BOkUserCenterViewModel
 * shared with the host activity. It requests the current state, and when the state LiveData
 * reports state 0 it fills the fields and locks them. Otherwise the user can submit a trimmed name
 * and id card once both are non-empty. The success LiveData decides whether the close button is
 * shown; that button finishes the activity and then runs the static realNameCallback if one is
 * set.
 */
package okxx.realname2;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.in.task.center.BOkUserCenterViewModel;

import account.security.AccountSecurityFragment;
import okxx.realname.RealNamePageView;
import sdk.util.ToastUtils;

public class RealNameFragment extends AccountSecurityFragment {

    public BOkUserCenterViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(requireActivity()).get(BOkUserCenterViewModel.class);
        RealNamePageView realNameView = new RealNamePageView(getContext());
        // The title is set on the shared view model, not on this view.
        viewModel.setTitle(getStringByName("bok_string_real_name_verify_text"));
        // 已填写实名信息时回显并禁止修改
        viewModel.getRealNameLiveData().observe(getViewLifecycleOwner(), new Observer<RealNameInfo>() {
            @Override
            public void onChanged(RealNameInfo realNameInfo) {
                if (realNameInfo != null && realNameInfo.getState() == 0) {
                    realNameView.realNameInput.setText(realNameInfo.getRealName());
                    realNameView.realNameInput.setEnabled(false);

                    realNameView.idCardInput.setText(realNameInfo.getIdCard());
                    realNameView.idCardInput.setEnabled(false);

                    realNameView.verifyButton.setEnabled(false);
                }
                // This runs on every emission, including null info and any state other than 0, so
                // the page is made visible whenever any state arrives.
                realNameView.setVisibility(View.VISIBLE);
            }
        });

        realNameView.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查真实姓名是否填写
                String realName = realNameView.realNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_input_real_name_text");
                    return;
                }
                // 检查身份证是否填写
                String idCard = realNameView.idCardInput.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_input_id_card_text");
                    return;
                }
                // 开始实名认证
                viewModel.submitRealName(getActivity(), realName, idCard);
            }
        });
        // The load is requested only after the state observer is registered. Both observers use
        // the view lifecycle owner, so they are removed together with this view.
        viewModel.loadRealNameState(getActivity());
        viewModel.getSuccessLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // True makes the close button INVISIBLE, which keeps its layout space. False shows
                // it and attaches the finishing click handler.
                if (success) {
                    realNameView.closeButton.setVisibility(View.INVISIBLE);
                } else {
                    realNameView.closeButton.setVisibility(View.VISIBLE);

                    realNameView.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity is finished first, and the callback then receives a
                            // null view.
                            getActivity().finish();
                            View.OnClickListener realNameCallback = BOkBaseActivity.realNameCallback;
                            if (realNameCallback != null) {
                                realNameCallback.onClick(null);
                            }
                        }
                    });
                }
            }
        });
        return realNameView;
    }
}
