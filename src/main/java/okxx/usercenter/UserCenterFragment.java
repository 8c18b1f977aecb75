/*
 * Shows the user center: four top-card buttons above a content area whose panel is driven by an
 * activity-scoped view model. The profile, security and bind buttons write panel codes 101, 102
 * and 103 to the view model. The observer added in onViewCreated builds the matching real-name,
 * phone-bind or change-password view, and replaceContent swaps that view in and records its code
 * in currentState. The click handler reads currentState to ignore repeat taps or to show a toast
 * instead of switching panels.
 */
package okxx.usercenter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmetro.okgame.in.task.center.BOkUserCenterViewModel;

import account.security.AccountSecurityFragment;
import okxx.center.BaseDialogView;
import okxx.center.CompactDialogView;
import okxx.center.LargeDialogView;
import sdk.util.AdConfig;
import sdk.util.OrderManager;
import okxx.dialog.CustomDialog;
import okxx.model.ResultCallback;
import okxx.view.StyledViewGroup;

public class UserCenterFragment extends AccountSecurityFragment {

    public ImageView securityButton;
    public ImageView bindButton;
    public ImageView switchAccountButton;
    /**
     * Kept so onDestroyView can detach it, because its owner is the activity, which outlives this
     * fragment's view.
     */
    public Observer<Integer> stateObserver;
    public BaseDialogView layout;
    public BOkUserCenterViewModel userCenterViewModel;
    public ImageView profileButton;
    /**
     * Holds the panel code now shown, or -1 when the content area is empty; replaceContent sets it
     * and the bind form's close action resets it.
     */
    public int currentState = -1;
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping profile while panel 101 is shown does nothing.
            if (v == profileButton) {
                if (currentState != -1 && currentState == 101) {
                    return;
                }
                userCenterViewModel.setPanel(101);
            }

            // If panel 102 is already shown, the tap is ignored. While panel 103 is shown, a
            // success toast appears instead of a switch.
            if (v == securityButton) {
                if (currentState != -1 && currentState == 102) {
                    return;
                }
                if (currentState != -1 && currentState == 103) {
                    showToast("bok_string_account_safe_success_text");
                    return;
                }
                userCenterViewModel.setPanel(102);
            }

            // While the bind form (102) is shown, only a tip toast appears; a repeat tap on 103
            // does nothing.
            if (v == bindButton) {
                if (currentState != -1 && currentState == 102) {
                    showToast("bok_string_account_safe_tip_text");
                    return;
                }
                if (currentState != -1 && currentState == 103) {
                    return;
                }
                userCenterViewModel.setPanel(103);
            }

            // 切换账号
            if (v == switchAccountButton) {
                // On confirm the host activity finishes before the logout callback runs; with no
                // callback set, confirming does neither.
                CustomDialog dialog = new CustomDialog(getActivity(), getStringByName("bok_string_switch_account_tip_text"), "切换", false, new CustomDialog.DialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        ResultCallback<Void> callback = OrderManager.getInstance().getLogoutCallback();
                        if (callback != null) {
                            getActivity().finish();
                            callback.onResult(null);
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so its panel value is shared with anything
        // else in that activity that uses the same view model class.
        userCenterViewModel = ViewModelProviders.of(requireActivity()).get(BOkUserCenterViewModel.class);

        // Portrait gets the compact layout and any other orientation the large one; both supply
        // the same top card and content container.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout = new CompactDialogView(getContext());
        } else {
            layout = new LargeDialogView(getContext());
        }

        profileButton = layout.getTopCard().firstLogo;

        securityButton = layout.getTopCard().secondLogo;

        bindButton = layout.getTopCard().thirdLogo;

        switchAccountButton = layout.getTopCard().fourthLogo;

        profileButton.setOnClickListener(clickListener);
        securityButton.setOnClickListener(clickListener);
        bindButton.setOnClickListener(clickListener);
        switchAccountButton.setOnClickListener(clickListener);

        userCenterViewModel.setTitle(getStringByName("bok_string_user_center_text"));
        userCenterViewModel.fetchUserInfo(getActivity());
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the observer here stops an activity-bound observer from touching this destroyed
        // view's layout.
        if (stateObserver != null) {
            userCenterViewModel.getPanelLiveData().removeObserver(stateObserver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stateObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer seconds) {
                // Despite its name, the switched value is a panel code.
                switch (seconds) {
                    case 101:
                        showContent(createRealNameView(layout.getContentContainer()), 101);
                        break;
                    case 102:
                        // Security with no bound phone shows the bind form (isSecurity false) and
                        // records 102.
                        if (TextUtils.isEmpty(userCenterViewModel.getPhone())) {
                            showState(false, 102);
                        } else {
                            // With a phone bound the toast always shows, but the security form
                            // appears only when AdConfig.isSdkEnabled allows it, and level -1
                            // leaves currentState at -1.
                            showToast("bok_string_account_safe_success_text");
                            if (AdConfig.isSdkEnabled(getActivity())) {
                                showState(true, -1);
                            }
                        }
                        break;
                    case 103:
                        // Changing the password needs a bound phone; without one, the bind form is
                        // shown as panel 102 together with a tip toast.
                        if (TextUtils.isEmpty(userCenterViewModel.getPhone())) {
                            showState(false, 102);
                            showToast("bok_string_account_safe_tip_text");
                        } else {
                            showContent(createChangePasswordView(layout.getContentContainer(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ResultCallback<Void> callback = OrderManager.getInstance().getLogoutCallback();
                                    if (callback != null) {
                                        getActivity().finish();
                                        callback.onResult(null);
                                    }
                                }
                            }), 103);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Each view creation adds a new observer, which is why onDestroyView removes the previous
        // one.
        userCenterViewModel.getPanelLiveData().observe(requireActivity(), stateObserver);
    }

    public final void showState(boolean isSecurity, final int level) {
        showContent(createPhoneBindView(layout.getContentContainer(), isSecurity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close action empties the content area and resets currentState, so the
                // repeat-tap checks in clickListener stop blocking.
                if (layout.getContentContainer() != null) {
                    layout.getContentContainer().removeAllViews();
                    currentState = -1;
                }
            }
        }), level);
    }

    private void showContent(StyledViewGroup v, int level) {
        replaceContent(v, level);
    }

    public final void replaceContent(StyledViewGroup view, int level) {
        // With no container nothing is swapped, and currentState keeps its old value.
        if (layout.getContentContainer() != null) {
            layout.getContentContainer().removeAllViews();
            TransitionManager.beginDelayedTransition(layout.getContentContainer());
            layout.getContentContainer().addView(view);
            currentState = level;
        }
    }
}
