package okxx.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.obmetro.okgame.in.task.rebatecenter.BOkRebateCenterViewModel;

import java.util.List;
import java.util.Locale;

import okxx.exchange.ExchangeAdapter;
import okxx.exchangelist.ExchangeItem;
import okxx.phonebind.PhoneBindView;
import okxx.realname.LoginPageView;
import okxx.account.RebatePopupView;
import sdk.util.PhoneNumberUtil;
import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;

/**
 * Builds the real-name, phone-bind and rebate popups. The ViewModel is activity-scoped, so its
 * state outlives this view, which is why onDestroyView resets it.
 */
public class RebateCenterFragment extends Fragment {

    public BOkRebateCenterViewModel viewModel;
    public Observer<Integer> codeObserver;

    public String selectedType;

    /**
     * zfbBound and phoneBound gate the exchange button; all three flags are cleared in
     * onDestroyView.
     */
    public boolean zfbBound = false;
    // 是否手机绑定
    public boolean phoneBound = false;
    // 是否实名验证
    public boolean realNameVerified = false;


    public PopupWindow realNamePopup;
    public PopupWindow rebatePopup;
    public PopupWindow phonePopup;
    public List<ExchangeItem> exchangeItems;


    /**
     * 展示文字提示
     *
     * @param key 字符串key
     */
    public void showToast(String key) {
        if (getActivity() != null) {
            ToastUtils.showToastByKey(getActivity(), key);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every popup built here and the activity share one
        // BOkRebateCenterViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(BOkRebateCenterViewModel.class);
    }

    /**
     * 清空所有判断变量
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realNameVerified = false;
        zfbBound = false;
        phoneBound = false;
        // The shared ViewModel is reset too; without it a recreated view would start from the
        // previous state.
        viewModel.resetAll();
        realNamePopup = null;
        rebatePopup = null;
        phonePopup = null;
        // The code observer is bound to the activity lifecycle, so it must be removed here or it
        // keeps updating the old view's button.
        unregisterCodeObserver();
    }

    /**
     * 获取xml字符串
     *
     * @param key 字符串key
     * @return resource的字符串
     */
    public String getResString(String key) {
        return ResourceUtil.getStringByName(getContext(), key);
    }

    /**
     * 构建实名验证界面
     *
     * @param listener 点击事件监听器
     * @return 实名验证界面
     */
    public View createRealNameView(final View.OnClickListener listener) {
        LoginPageView loginView = new LoginPageView(getContext());
        loginView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        loginView.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查真实姓名是否填写
                String realName = loginView.realNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_input_real_name_text");
                    return;
                }
                // 检查身份证是否填写
                String idCard = loginView.idCardInput.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_input_id_card_text");
                    return;
                }
                // 开始实名认证
                viewModel.checkRebateStatus(getActivity(), realName, idCard);
            }
        });

        return loginView;
    }

    /**
     * 构建手机绑定和验证码获取界面
     *
     * @param listener 点击事件监听器
     * @return 手机绑定和验证码获取界面
     */
    public View createPhoneBindView(final View.OnClickListener listener) {
        final PhoneBindView phoneBindView = new PhoneBindView(getContext());
        // Closing is delegated to the caller's listener; with a null listener the close button
        // does nothing.
        phoneBindView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        phoneBindView.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查手机号是否为空
                String phone = phoneBindView.phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }
                // Format is checked only after emptiness, so an empty field gets its own message.
                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }
                // 检查验证码是否为空
                String verifyCode = phoneBindView.verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("bok_string_input_verify_code");
                    return;
                }
                // 绑定手机号
                viewModel.submitRebateForm(getActivity(), phone, verifyCode);
            }
        });

        // 验证码按钮
        Drawable ensureBg = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "bok_xml_ensure_bg"));
        // Both backgrounds are loaded once here and swapped by the countdown observer below.
        final Drawable ensureDisableBg = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "bok_xml_ensure_disable_bg"));

        // 验证码获取按钮
        codeObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer flag) {
                // The observer lives as long as the activity, so it can fire while this fragment
                // is detached; resources are only touched when an activity is present.
                if (getActivity() == null) {
                    return;
                }
                // Null or negative values are ignored, 0 re-enables the button, and any positive
                // value disables it and shows the number, e.g. 42 gives 发送中(42).
                if (flag == null || flag < 0) {
                    return;
                }

                if (flag == 0) {
                    phoneBindView.codeButton.setClickable(true);
                    phoneBindView.codeButton.setBackground(ensureBg);
                    phoneBindView.codeButton.setText(getResString("bok_string_get_verify_code"));
                } else {
                    phoneBindView.codeButton.setClickable(false);
                    phoneBindView.codeButton.setBackground(ensureDisableBg);
                    phoneBindView.codeButton.setText(String.format(Locale.getDefault(), "发送中(%d)", flag));
                }
            }
        };
        // 订阅验证码发送时间
        viewModel.getFlagLiveData().observe(requireActivity(), codeObserver);

        // Sending a code repeats the bind button's phone checks but needs no code field; "bind" is
        // passed through to submitRebate.
        phoneBindView.codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查手机号是否为空
                String phone = phoneBindView.phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }
                if (!PhoneNumberUtil.isValidPhoneNumber(phone)) {
                    showToast("bok_string_input_phone_error_format");
                    return;
                }
                // 开始发送验证码，绑定手机号
                viewModel.submitRebate(getActivity(), phone, "bind");
            }
        });

        return phoneBindView;
    }

    /**
     * 解註冊監聽器
     */
    public final void unregisterCodeObserver() {
        // codeObserver is only set once createPhoneBindView has run, so this does nothing before
        // that; only the most recently created observer is removed.
        if (codeObserver != null) {
            viewModel.getFlagLiveData().removeObserver(codeObserver);
        }
    }


    /**
     * items is shared with the adapter and changed in place when a selection is made.
     */
    public View createRebateView(final View.OnClickListener listener,
                                 final List<ExchangeItem> items) {
        // 領取返利選擇界面
        RebatePopupView rebatePopupView = new RebatePopupView(getContext());

        // 横屏时设置背景
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Resources.getSystem() reports the system configuration, not the activity's own.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rebatePopupView.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "bok_xml_bg_input"));
        }

        // 领取返利页面
        RecyclerView recyclerView = rebatePopupView.rebateList;
        // Two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        final ExchangeAdapter rebateAdapter = new ExchangeAdapter(items);

        rebateAdapter.setListener(new ExchangeAdapter.ExchangeListener() {
            @Override
            public void onExchange(String type, int position) {
                // 记录选中的类型并刷新选中状态
                selectedType = type;
                // Single selection: every item is cleared to 0 before the chosen position is set
                // to 1, then the whole list is redrawn.
                for (int index = 0; index < items.size(); index++) {
                    items.get(index).setSelect(0);
                }

                items.get(position).setSelect(1);
                rebateAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(rebateAdapter);

        // 兑换返利按钮
        rebatePopupView.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: type selected, phone bound, then zfbBound. Only a missing
                // phone also calls the listener, with a null view.
                if (TextUtils.isEmpty(selectedType)) {
                    showToast("bok_string_exchange_quota_select_tip");
                    return;
                }
                if (!phoneBound) {
                    showToast("bok_string_bind_phone_tip_text");
                    if (listener != null) {
                        listener.onClick(null);
                    }
                    return;
                }
                if (!zfbBound) {
                    showToast("bok_string_rebate_bind_zfb");
                    return;
                }
                // Reached only when all three checks pass; the selected type goes to
                // loadShareText.
                viewModel.loadShareText(getActivity(), selectedType);
            }
        });

        return rebatePopupView;
    }
}
