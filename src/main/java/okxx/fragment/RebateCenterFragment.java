/*
 * Drives the rebate center screen. It picks a landscape or stacked page view, wires its buttons,
 * and subscribes to LiveData in a view model shared with the host activity; those values fill role
 * info, balance, rebate type tabs and the rebate list. User actions call view-model methods such
 * as load, receive, exchange, bind and submit, and the results come back through the same LiveData
 * to the observers here. The exchange, phone-bind and real-name popups are built lazily into
 * fields and reused. The zfbBound and phoneBound flags, set by observers, gate the exchange
 * button.
 */
package okxx.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obmetro.okgame.in.task.rebatecenter.BOkRebateCenterViewModel;
import com.obmetro.sdk.entity.OkRoleEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okxx.exchangelist.ExchangeAdapter;
import okxx.exchangelist.ExchangeItem;
import okxx.bindphonepage.BindPhonePageView;
import okxx.realname.RealNamePageView;
import okxx.account.RebatePopupView;
import sdk.util.PhoneNumberUtil;
import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;
import okxx.dialog.CustomDialog;
import okxx.dialog.RebateShareDialog;
import okxx.init.InitInfo;
import rebate.content.ContentAdapter;
import rebate.content.ContentItem;
import okxx.rebatetype.RebateTypeAdapter;
import okxx.rebatetype.RebateTypeItem;
import sdk.util.OrderManager;
import okxx.poll.Poller;
import okxx.account.AccountScaffold;
import okxx.account.RebatePageView;
import okxx.account.StackedRebatePageView;

public class RebateCenterFragment extends Fragment {

    /**
     * Obtained through ViewModelProviders.of(requireActivity()), so it is shared with the host
     * activity and outlives this fragment's view; onDestroyView calls resetAll on it.
     */
    public BOkRebateCenterViewModel viewModel;
    /**
     * Watches the send-code cooldown LiveData. It is created together with the phone-bind view and
     * removed in unregisterCodeObserver.
     */
    public Observer<Integer> codeObserver;

    /**
     * Type tapped in the exchange popup. It stays null until an item is tapped, and the exchange
     * button stops with a toast while it is empty.
     */
    public String selectedType;

    /**
     * Set by zfbBindObserver: a value of 0 makes it false and any other value makes it true. The
     * exchange button will not call exchangeRebate while it is false.
     */
    public boolean zfbBound = false;
    // 是否手机绑定
    public boolean phoneBound = false;
    // 是否实名验证
    public boolean realNameVerified = false;


    /**
     * Built on the first tap of the exchange button, and only when exchangeItems is non-empty. It
     * is then reused until onDestroyView nulls it.
     */
    public PopupWindow exchangePopup;
    /**
     * Built by createPhoneBindPopup when the phone-bound LiveData emits 0 or an error event
     * carries code 7001; null again after onDestroyView.
     */
    public PopupWindow phoneBindPopup;
    /**
     * Built by createRealNamePopup when an error event carries code 5005, then reused; null again
     * after onDestroyView.
     */
    public PopupWindow realNamePopup;
    /**
     * Latest list from the page-list LiveData. initExchangePopup refuses to build the popup while
     * this is null or empty.
     */
    public List<ExchangeItem> exchangeItems;
    /**
     * Set in onStop when the fragment is visible and consumed in the next onResume, which then
     * reloads rebate info with true.
     */
    public boolean savedRealNameState;

    /**
     * Latest list from the banner-list LiveData. selectedItemObserver indexes into it by position.
     */
    public List<ContentItem> contentItems;
    /**
     * Latest list from the task-list LiveData. The selection flags on its items decide which tab
     * is highlighted.
     */
    public List<RebateTypeItem> rebateTypeItems;
    public ContentAdapter contentAdapter;

    public RebateTypeAdapter rebateTypeAdapter;

    /**
     * Either a RebatePageView or a StackedRebatePageView, chosen in onCreateView. The observe
     * methods reach their child views through it.
     */
    public AccountScaffold viewHolder;
    /**
     * Same object as viewHolder. It serves as the parent for every popup shown with
     * showAtLocation.
     */
    public AccountScaffold contentView;

    /**
     * Header recycler holding the rebate type tabs.
     */
    public RecyclerView gridRecyclerView;
    /**
     * Content recycler holding the rebate list. It is hidden with GONE when the list is empty.
     */
    public RecyclerView recyclerView;

    /**
     * Each subscription keeps its observer in its own field so that removeObservers can detach it.
     * A null field means that subscription was never made.
     */
    public Observer<Bundle> eventObserver;
    public Observer<String> alipayLinkObserver;
    public Observer<Boolean> realNameObserver;
    public Observer<OkRoleEntity> roleObserver;
    public Observer<String> shareTextObserver;
    public Observer<Bundle> rebateInitObserver;
    public Observer<Integer> zfbBindObserver;
    public Observer<Integer> phoneBindObserver;
    public Observer<String> balanceObserver;
    public Observer<List<ContentItem>> rebateListObserver;
    public Observer<Integer> selectedItemObserver;
    public Observer<List<RebateTypeItem>> rebateTypeObserver;
    public Observer<Integer> rebateTypeSelectObserver;
    public Observer<String> rebateAmountObserver;
    public Observer<List<ExchangeItem>> quotaListObserver;


    /**
     * 展示文字提示
     *
     * @param key 字符串key
     */
    public void showToast(String key) {
        // Callbacks can arrive after the fragment has detached from its activity; the toast is
        // skipped in that case.
        if (getActivity() != null) {
            ToastUtils.showToastByKey(getActivity(), key);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so another fragment of the same activity gets this same
        // instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(BOkRebateCenterViewModel.class);
    }

    /**
     * 清空所有判断变量
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers were registered with the activity as lifecycle owner, not the view.
        // Without this step they would keep writing into the destroyed view, and the next
        // onCreateView would add a second set.
        removeObservers();
        realNameVerified = false;
        zfbBound = false;
        phoneBound = false;
        // resetAll runs after the observers are removed, so none of them here receives whatever
        // the reset emits.
        viewModel.resetAll();
        exchangePopup = null;
        phoneBindPopup = null;
        realNamePopup = null;
        // codeObserver is not among the fields handled by removeObservers, so it needs its own
        // removal.
        unregisterCodeObserver();
    }

    /**
     * 获取xml字符串
     *
     * @param key 字符串key
     * @return resource的字符串
     */
    public String getResString(String key) {
        // Resolves a string resource by its name through ResourceUtil, using the fragment's
        // context.
        return ResourceUtil.getStringByName(getContext(), key);
    }

    /**
     * 构建实名验证界面
     *
     * @param listener 点击事件监听器
     * @return 实名验证界面
     */
    public View createRealNameView(final View.OnClickListener listener) {
        // Builds a new page on each call; createRealNamePopup calls it once and keeps the result.
        // The listener is wired to the close button only. The submit result returns through
        // realNameSuccessData, which observeRealName handles.
        RealNamePageView realNameView = new RealNamePageView(getContext());
        realNameView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        realNameView.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查真实姓名是否填写
                String realName = realNameView.realNameInput.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty. The
                // name is checked before the id card, and the first failure shows its toast and
                // stops.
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

        return realNameView;
    }

    /**
     * 构建手机绑定和验证码获取界面
     *
     * @param listener 点击事件监听器
     * @return 手机绑定和验证码获取界面
     */
    public View createPhoneBindView(final View.OnClickListener listener) {
        // Builds the phone-bind page. The bind button validates and calls bindPhone, and the
        // get-code button validates and calls sendSmsCode. The cooldown LiveData drives the
        // get-code button's state; the bind result is handled by phoneBindObserver, which hides
        // the popup on any nonzero value.
        final BindPhonePageView phoneBindView = new BindPhonePageView(getContext());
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
                // Checks run in order: empty phone, then phone format, then empty code. Only the
                // first failure is reported.
                if (TextUtils.isEmpty(phone)) {
                    showToast("bok_string_input_phone");
                    return;
                }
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
                viewModel.bindPhone(getActivity(), phone, verifyCode);
            }
        });

        // 验证码按钮
        Drawable ensureBg = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "bok_xml_ensure_bg"));
        // Both backgrounds are loaded once per view and reused on every cooldown tick.
        final Drawable ensureDisableBg = getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "bok_xml_ensure_disable_bg"));

        // 验证码获取按钮
        codeObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer flag) {
                if (getActivity() == null) {
                    return;
                }
                // A null or negative value is ignored. 0 makes the button clickable again with its
                // normal text. A positive value disables it and shows the count; for example, 45
                // shows "发送中(45)".
                if (flag == null || flag < 0) {
                    return;
                }

                if (flag == 0) {
                    phoneBindView.getCodeButton.setClickable(true);
                    phoneBindView.getCodeButton.setBackground(ensureBg);
                    phoneBindView.getCodeButton.setText(getResString("bok_string_get_verify_code"));
                } else {
                    phoneBindView.getCodeButton.setClickable(false);
                    phoneBindView.getCodeButton.setBackground(ensureDisableBg);
                    phoneBindView.getCodeButton.setText(String.format(Locale.getDefault(), "发送中(%d)", flag));
                }
            }
        };
        // 订阅验证码发送时间
        viewModel.getCooldownLiveData().observe(requireActivity(), codeObserver);

        // Sending a code repeats the bind button's phone checks but needs no code field; "bind" is
        // passed through to sendSmsCode.
        phoneBindView.getCodeButton.setOnClickListener(new View.OnClickListener() {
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
                viewModel.sendSmsCode(getActivity(), phone, "bind");
            }
        });

        return phoneBindView;
    }

    /**
     * 解註冊監聽器
     */
    public final void unregisterCodeObserver() {
        // codeObserver stays null until a phone-bind view has been built, and removal is skipped
        // in that case.
        if (codeObserver != null) {
            viewModel.getCooldownLiveData().removeObserver(codeObserver);
        }
    }


    /**
     * Builds the exchange popup's content: a two-column grid of exchange items, single selection
     * through the select flags, and an exchange button. The listener runs only when the phone is
     * not bound, and it receives a null view.
     */
    public View createExchangeView(final View.OnClickListener listener,
                                 final List<ExchangeItem> items) {
        // 領取返利選擇界面
        RebatePopupView rebatePopupView = new RebatePopupView(getContext());

        // 横屏时设置背景
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Orientation is read here from Resources.getSystem(), not from the fragment context that
        // onCreateView uses.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rebatePopupView.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "bok_xml_bg_input"));
        }

        // 领取返利页面
        RecyclerView recyclerView = rebatePopupView.rebateList;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        final ExchangeAdapter rebateAdapter = new ExchangeAdapter(items);

        // Every item's flag is cleared before the tapped one is set. For example, tapping position
        // 3 of 6 leaves only item 3 with select 1. The position must be a valid index into items.
        rebateAdapter.setListener(new ExchangeAdapter.ExchangeListener() {
            @Override
            public void onExchange(String type, int position) {
                // 记录选中的类型并刷新选中状态
                selectedType = type;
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
                // The order matters: a missing type only toasts; an unbound phone toasts and also
                // asks the listener to open the phone popup; an unbound zfb only toasts.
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
                // exchangeRebate.
                viewModel.exchangeRebate(getActivity(), selectedType);
            }
        });

        return rebatePopupView;
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        // The layout is chosen once, from the fragment context's orientation when the view is
        // created. Landscape gets RebatePageView and anything else gets StackedRebatePageView.
        if (getContext().getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE)
            viewHolder = new RebatePageView(getContext());
        else viewHolder = new StackedRebatePageView(getContext());
        // contentView and viewHolder point to one object. The name contentView is used wherever a
        // popup needs a parent view.
        contentView = viewHolder;

        // These calls must run after viewHolder is assigned, because each one reaches into its
        // child views. observeAllData ends with loadRebateCenter. Observers registered after it still
        // receive the current value when they start observing, because LiveData hands its latest
        // value to a newly active observer.
        observeRoleAndShare();
        observeAllData();
        observeExchangeList();
        observeRebateList();
        observeAlipayLink();
        observeRealName();
        return viewHolder;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the reload so that each stop and resume pair triggers at most
        // one loadRebateInfo(…, true).
        if (savedRealNameState) {
            savedRealNameState = false;
            viewModel.loadRebateInfo(getActivity(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // isVisible is true only when the fragment is added, not hidden, and its view is attached.
        // So the reload on the next onResume happens only if the screen was showing when it
        // stopped.
        if (isVisible()) savedRealNameState = true;
    }

    /**
     * Each line matches a registration in one of the observe methods, even where the names differ.
     * The banner list feeds rebateListObserver, the task list feeds rebateTypeObserver, rank feeds
     * rebateTypeSelectObserver, hint feeds shareTextObserver, and the page list feeds
     * quotaListObserver. Keep the pairs in step when editing.
     */
    private void removeObservers() {
        if (realNameObserver != null)
            viewModel.realNameSuccessData.removeObserver(realNameObserver);
        if (eventObserver != null)
            viewModel.getErrorLiveData().removeObserver(eventObserver);
        if (alipayLinkObserver != null)
            viewModel.getAlipayLinkLiveData().removeObserver(alipayLinkObserver);
        if (rebateListObserver != null)
            viewModel.getBannerListLiveData().removeObserver(rebateListObserver);
        if (selectedItemObserver != null)
            viewModel.getReceivedPositionLiveData().removeObserver(selectedItemObserver);
        if (rebateTypeObserver != null)
            viewModel.getTaskListLiveData().removeObserver(rebateTypeObserver);
        if (rebateTypeSelectObserver != null)
            viewModel.getRankLiveData().removeObserver(rebateTypeSelectObserver);
        if (roleObserver != null)
            viewModel.getUserRoleData().removeObserver(roleObserver);
        if (shareTextObserver != null)
            viewModel.getHintLiveData().removeObserver(shareTextObserver);
        if (zfbBindObserver != null)
            viewModel.getAlipayBoundLiveData().removeObserver(zfbBindObserver);
        if (phoneBindObserver != null)
            viewModel.getPhoneBoundLiveData().removeObserver(phoneBindObserver);
        if (balanceObserver != null)
            viewModel.getBalanceLiveData().removeObserver(balanceObserver);
        if (rebateInitObserver != null)
            viewModel.getInitStatusLiveData().removeObserver(rebateInitObserver);
        if (rebateAmountObserver != null)
            viewModel.getTotalMoneyLiveData().removeObserver(rebateAmountObserver);
        if (quotaListObserver != null)
            viewModel.getPageListLiveData().removeObserver(quotaListObserver);
    }

    public final void observeAlipayLink() {
        alipayLinkObserver = new Observer<String>() {
            @Override
            public void onChanged(String data) {
                // The owner is the activity, so LiveData does not resend a value that was dropped
                // here while the fragment was hidden. The same holds for every observer below that
                // has this check.
                if (isHidden()) return;
                if (TextUtils.isEmpty(data)) return;
                if (TextUtils.isEmpty(data)) return;
                try {
                    // Wrap plain links so they open inside the Alipay app
                    if (!data.contains("alipays://platformapi/startapp?")) {
                        data = "alipays://platformapi/startapp?appId=20000067&url="
                                + URLEncoder.encode(data, "utf-8");
                    }
                    // ACTION_VIEW with no app able to handle the link throws
                    // ActivityNotFoundException. It is caught below and turned into a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch only logs.
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(getActivity(),
                            "请检查设备是否安装了支付宝应用");
                    e.printStackTrace();
                }
            }
        };
        viewModel.getAlipayLinkLiveData().observe(requireActivity(), alipayLinkObserver);
    }

    /**
     * 角色信息 + 分享
     */
    public final void observeRoleAndShare() {
        // A null role is skipped. This observer has no isHidden check, so it also updates the info
        // view while the fragment is hidden. The level is shown with the suffix "级".
        roleObserver = new Observer<OkRoleEntity>() {
            @Override
            public void onChanged(OkRoleEntity data) {
                if (data != null) {
                    viewHolder.getInfoView().roleNameText
                            .setText(data.getRoleName());
                    viewHolder.getInfoView().zoneNameText
                            .setText(data.getServerName());
                    viewHolder.getInfoView().levelValue
                            .setText(data.getRoleLevel() + "级");
                }
            }
        };
        viewModel.getUserRoleData().observe(requireActivity(), roleObserver);

        // A null value is ignored and an empty string only shows a toast. Any other text opens the
        // share dialog. The share button below only calls copyLink; the dialog appears whenever
        // the hint LiveData emits.
        shareTextObserver = new Observer<String>() {
            @Override
            public void onChanged(String shareText) {
                if (isHidden()) return;
                if (shareText == null) return;
                if (TextUtils.isEmpty(shareText)) {
                    ToastUtils.showToast(getActivity(), "暂无分享信息");
                    return;
                }
                RebateShareDialog shareDialog = new RebateShareDialog(getActivity(), new RebateShareDialog.ShareListener() {
                    @Override
                    public void onShare(int position) {
                        // Position 0 copies the text to the clipboard. Every other position is
                        // passed unchanged to viewModel.shareToApp.
                        if (position == 0) {
                            // requireNonNull throws if the fragment has detached by the time a
                            // dialog item is tapped.
                            ClipboardManager cm = (ClipboardManager)
                                    Objects.requireNonNull(getActivity())
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("text", shareText);
                            cm.setPrimaryClip(mClipData);
                            ToastUtils.showToast(getActivity(),
                                    String.format("%s", "分享信息已复制至剪切板"));
                        } else {
                            viewModel.shareToApp(getActivity(), position, shareText);
                        }
                    }
                });
                shareDialog.show();
            }
        };
        viewModel.getHintLiveData().observe(requireActivity(), shareTextObserver);
        viewHolder.getInfoView().shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.copyLink(getActivity());
            }
        });
        viewHolder.getInfoView().ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule dialog uses getRebateTitle and falls back to a fixed text when that is
                // empty. It has no listener and is given an empty boolean array.
                String ruleText = viewModel.getRebateTitle();
                if (TextUtils.isEmpty(ruleText)) {
                    ruleText = "红包规则待更新,请耐心等待。";
                }
                new CustomDialog(getActivity(),
                        ruleText,
                        "确定",
                        true,
                        null,
                        new boolean[]{}).show();
            }
        });
    }

    /**
     * 中间红包列表
     */
    public final void observeRebateList() {
        // Each non-empty emission replaces both the adapter and the layout manager instead of
        // updating them. Rows are rebuilt from the new list, and their receive clicks pass the
        // rebate id and row position to receiveRebate.
        recyclerView = viewHolder.getContentRecycler();
        rebateListObserver = new Observer<List<ContentItem>>() {
            @Override
            public void onChanged(List<ContentItem> list) {
                if (isHidden()) return;
                contentItems = list;
                // A null or empty list hides the recycler with GONE.
                if (contentItems != null && contentItems.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    contentAdapter = new ContentAdapter(contentItems);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(contentAdapter);
                    contentAdapter.setListener(new ContentAdapter.RebateListener() {
                        @Override
                        public void onRebate(String rebateId, int position) {
                            viewModel.receiveRebate(getActivity(), rebateId, position);
                        }
                    });
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        };
        viewModel.getBannerListLiveData().observe(requireActivity(), rebateListObserver);
        selectedItemObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                if (isHidden()) return;
                if (position == null) return;
                // position must be a valid index into the current contentItems. The item is marked
                // with status 2 locally, and only that row is redrawn.
                contentItems.get(position).setStatus(2);
                if (contentAdapter != null)
                    contentAdapter.notifyItemChanged(position);
                viewModel.clearReceivedPosition();
            }
        };
        viewModel.getReceivedPositionLiveData().observe(requireActivity(), selectedItemObserver);
    }

    /**
     * 提现选项
     */
    public final void observeExchangeList() {
        // Each non-empty emission rebuilds the tab adapter. When no item carries selected 1, the
        // first item is selected and loadBannerList is requested for it.
        gridRecyclerView = viewHolder.getHeaderRecycler();
        rebateTypeObserver = new Observer<List<RebateTypeItem>>() {
            @Override
            public void onChanged(List<RebateTypeItem> list) {
                if (isHidden()) return;
                rebateTypeItems = list;
                if (rebateTypeItems != null && rebateTypeItems.size() > 0) {
                    int selectedIndex = -1;
                    for (int i = 0; i < rebateTypeItems.size(); i++) {
                        if (rebateTypeItems.get(i).getSelected() == 1) {
                            rebateTypeItems.get(i).getTypeId();
                            selectedIndex = i;
                            break;
                        }
                    }
                    // No item selected yet: select the first one
                    if (selectedIndex == -1) {
                        rebateTypeItems.get(0).setSelected(1);
                        String selectedTypeId = rebateTypeItems.get(0).getTypeId();
                        viewModel.loadBannerList(getActivity(), selectedTypeId, 0);
                    }
                    rebateTypeAdapter = new RebateTypeAdapter(rebateTypeItems);
                    // The span count equals the item count, so all tabs share one row; 4 types
                    // give 4 equal columns.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), rebateTypeItems.size());
                    gridRecyclerView.setLayoutManager(layoutManager);
                    rebateTypeAdapter.setItemClickListener(new RebateTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String typeId, int position) {
                            // A tap only requests a load. The highlight moves only when the rank
                            // LiveData emits a position to rebateTypeSelectObserver.
                            viewModel.loadBannerList(getActivity(), typeId, position);
                        }
                    });
                    gridRecyclerView.setAdapter(rebateTypeAdapter);
                }
            }
        };
        viewModel.getTaskListLiveData().observe(requireActivity(), rebateTypeObserver);
        rebateTypeSelectObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                if (isHidden()) return;
                if (position == null) return;
                // All flags are cleared before one is set, so exactly one item stays selected.
                // rebateTypeItems and rebateTypeAdapter must already come from the list observer, and
                // position must be in range.
                for (int i = 0; i < rebateTypeItems.size(); i++) {
                    rebateTypeItems.get(i).setSelected(0);
                }
                rebateTypeItems.get(position).setSelected(1);
                rebateTypeAdapter.notifyDataSetChanged();
                // clearRank is called after every handled position.
                viewModel.clearRank();
            }
        };
        viewModel.getRankLiveData().observe(requireActivity(), rebateTypeSelectObserver);
    }

    public final void observeRealName() {
        realNameObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean data) {
                if (isHidden()) return;
                if (data == null) return;
                // A false value does nothing. A true value toasts, closes the real-name popup and
                // may start the verification poll.
                if (data) {
                    ToastUtils.showToastByKey(getActivity(), "bok_string_real_name_success_text");
                    hidePopup(realNamePopup);

                    InitInfo initInfo = OrderManager.getInstance().getInitInfo();
                    // The verification poll starts only when the init info marks anti-addiction as
                    // "1".
                    if (initInfo != null && initInfo.getIsAntiAddiction().equals("1")) {
                        Poller.loadVerify(getActivity());
                    }
                }
            }
        };
        viewModel.realNameSuccessData.observe(requireActivity(), realNameObserver);

        eventObserver = new Observer<Bundle>() {
            @Override
            public void onChanged(Bundle data) {
                if (isHidden()) return;
                if (data == null) return;
                int eventCode = data.getInt("code");
                // Code 5005 shows realNamePopup, which holds the real-name view. Code 7001 shows
                // phoneBindPopup, which holds the phone-bind view. Any other code is ignored.
                if (eventCode == 5005) {
                    // createRealNamePopup returns early once the popup exists, so repeated 5005
                    // events show the same window again.
                    createRealNamePopup();
                    showWindowAtCenter(realNamePopup);
                } else if (eventCode == 7001) {
                    createPhoneBindPopup();
                    showWindowAtCenter(phoneBindPopup);
                }
            }
        };
        viewModel.getErrorLiveData().observe(requireActivity(), eventObserver);
    }

    /**
     * Wires the bind button and the exchange button. It then subscribes to zfb-bound, phone-bound,
     * balance, init-status, total-amount and page-list data. Loading starts only after all six
     * registrations, so their first results find observers in place.
     */
    public final void observeAllData() {
        viewHolder.getInfoView().bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only triggers loadAliAuthStatus. zfbBindObserver makes it unclickable
                // once it sees a nonzero value.
                viewModel.loadAliAuthStatus(getActivity());
            }
        });
        zfbBindObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                if (isHidden()) return;
                if (data == null) return;
                if (data == 0) {
                    zfbBound = false;
                    viewHolder.getInfoView().extraText
                            .setText("请绑定支付宝兑换");
                    viewHolder.getInfoView().bindButton.setText(
                            ResourceUtil.getStringByName(getActivity(), "bok_string_rebate_bind_go"));
                } else {
                    zfbBound = true;
                    viewHolder.getInfoView().bindButton.setText(
                            ResourceUtil.getStringByName(getActivity(), "bok_string_rebate_bind_had_done"));
                    viewHolder.getInfoView().extraText
                            .setText("您已绑定支付宝");
                    viewHolder.getInfoView().bindButton.setClickable(false);
                }
            }
        };
        viewModel.getAlipayBoundLiveData().observe(requireActivity(), zfbBindObserver);
        phoneBindObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                if (isHidden()) return;
                if (data == null) return;
                // 0 only builds phoneBindPopup and does not show it. Any other value hides it if it
                // is showing.
                if (data == 0) {
                    phoneBound = false;
                    createPhoneBindPopup();
                } else {
                    phoneBound = true;
                    hidePopup(phoneBindPopup);
                }
            }
        };
        viewModel.getPhoneBoundLiveData().observe(requireActivity(), phoneBindObserver);
        viewHolder.getLogoBar().exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no popup exists yet, initExchangePopup builds one or returns false for an
                // empty list, and the click ends. An existing popup is reused as it is.
                if (exchangePopup == null ?
                        !initExchangePopup() : false) return;

                // In portrait the popup drops down under the exchange button. In any other
                // orientation it is centered on contentView.
                if (Resources.getSystem().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT)
                    exchangePopup.showAsDropDown(viewHolder.getLogoBar().exchangeButton);
                else exchangePopup.showAtLocation(contentView,
                        Gravity.CENTER, 0, 0);
            }
        });
        balanceObserver = new Observer<String>() {
            @Override
            public void onChanged(String balance) {
                if (isHidden()) return;
                // A null or empty balance is shown as "0". Every new balance also closes the
                // exchange popup if it is showing.
                if (TextUtils.isEmpty(balance)) balance = "0";
                viewHolder.getLogoBar().amountText.setText(balance);
                hidePopup(exchangePopup);
            }
        };
        viewModel.getBalanceLiveData().observe(requireActivity(), balanceObserver);
        rebateInitObserver = new Observer<Bundle>() {
            @Override
            public void onChanged(Bundle bundle) {
                if (isHidden()) return;
                if (bundle == null) return;
                // A missing key defaults to true, so only an explicit false opens the dialog.
                // Confirm retries loadRebateCenter and cancel finishes the activity.
                boolean status = bundle.getBoolean("rebateInitStatus", true);
                if (!status) {
                    String message = bundle.getString("errorMessage", "获取红包基础数据失败");
                    // 有错误提示
                    new CustomDialog(getActivity(), message, "重试", false, new CustomDialog.DialogListener() {
                        @Override
                        public void onConfirm(View view) {
                            viewModel.loadRebateCenter(getActivity());
                        }

                        @Override
                        public void onCancel(View view) {
                            getActivity().finish();
                        }
                    }).show();
                }
            }
        };
        viewModel.getInitStatusLiveData().observe(requireActivity(), rebateInitObserver);
        rebateAmountObserver = new Observer<String>() {
            @Override
            public void onChanged(String amount) {
                if (isHidden()) return;
                // The amount is formatted with the suffix "元", for example "12.5" becomes "12.5元".
                viewHolder.getLogoBar().ruleText.setText(String.format("%s元", amount));
            }
        };
        viewModel.getTotalMoneyLiveData().observe(requireActivity(), rebateAmountObserver);
        quotaListObserver = new Observer<List<ExchangeItem>>() {
            @Override
            public void onChanged(List<ExchangeItem> data) {
                if (isHidden()) return;
                // The list is only stored here. It is read the next time the exchange popup has to
                // be built.
                exchangeItems = data;
            }
        };
        viewModel.getPageListLiveData().observe(requireActivity(), quotaListObserver);
        viewModel.loadRebateCenter(getActivity());
    }

    /**
     * 显示中心弹窗
     */
    public final void showWindowAtCenter(PopupWindow window) {
        // A null window is ignored. In landscape the window is centered and shifted down by the
        // margin dimension, which is cast to int; for example, 24.7 becomes a y offset of 24. In
        // other orientations it is centered with no offset.
        if (window != null) {
            if (Resources.getSystem().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                float margin = ResourceUtil.getDimension(Objects.requireNonNull(getActivity()),
                        "bok_dimen_content_margin_size");
                window.showAtLocation(contentView,
                        Gravity.CENTER, 0, (int) margin);
            } else window.showAtLocation(contentView,
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns false after a toast when there are no exchange items. Otherwise it builds the popup
     * from the current list and returns true. Its width and height come from named dimensions,
     * cast to int. The popup is focusable, and touches outside it may dismiss it.
     */
    public final boolean initExchangePopup() {
        if (exchangeItems == null || exchangeItems.size() == 0) {
            showToast("bok_string_exchange_quota_not_config");
            return false;
        }
        View newContentView = createExchangeView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click inside the exchange view shows phoneBindPopup. showWindowAtCenter does
                // nothing if that popup has not been built yet.
                showWindowAtCenter(phoneBindPopup);
            }
        }, exchangeItems);
        int width = (int) ResourceUtil.getDimension(Objects.requireNonNull(getContext()),
                "bok_dimen_rebate_center_exchange_rebate_width");
        int height = (int) ResourceUtil.getDimension(Objects.requireNonNull(getContext()),
                "bok_dimen_rebate_center_exchange_rebate_height");
        exchangePopup = new PopupWindow(newContentView,
                width, height);
        exchangePopup.setFocusable(true);
        exchangePopup.setOutsideTouchable(true);
        exchangePopup.setBackgroundDrawable(new ColorDrawable());
        return true;
    }

    /**
     * Does nothing once the popup exists. Outside touches do not dismiss this popup. Its close
     * button hides it, and a successful verification hides it through realNameObserver.
     */
    public final void createRealNamePopup() {
        if (realNamePopup != null) return;
        View newContentView = createRealNameView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup(realNamePopup);
            }
        });
        int width = (int) ResourceUtil.getDimension(getContext(),
                "bok_dimen_rebate_center_popup_width");
        int height = (int) ResourceUtil.getDimension(getContext(),
                "bok_dimen_rebate_center_popup_height");
        realNamePopup = new PopupWindow(newContentView, width, height);
        realNamePopup.setFocusable(true);
        realNamePopup.setOutsideTouchable(false);
        realNamePopup.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Does nothing once the popup exists. Building it also registers codeObserver through
     * createPhoneBindView. Outside touches do not dismiss it.
     */
    public final void createPhoneBindPopup() {
        if (phoneBindPopup != null) return;
        View newContentView = createPhoneBindView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup(phoneBindPopup);
            }
        });
        int width = (int) ResourceUtil.getDimension(getContext(),
                "bok_dimen_rebate_center_popup_width");
        int height = (int) ResourceUtil.getDimension(getContext(),
                "bok_dimen_rebate_center_popup_height");
        phoneBindPopup = new PopupWindow(newContentView, width, height);
        phoneBindPopup.setFocusable(true);
        phoneBindPopup.setOutsideTouchable(false);
        phoneBindPopup.setBackgroundDrawable(new ColorDrawable());
    }

    public final void hidePopup(PopupWindow popupWindow) {
        // Accepts null and windows that are not showing, and does nothing for either.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
