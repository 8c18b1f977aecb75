/*
 * Hosts a full-screen, transparent activity that shows one of several SDK pages (login, pay
 * center, user center or real-name), picked by the "showPageType" extra. The static start methods
 * first store the real-name flag and click callback in static fields, then launch the activity.
 * onCreate builds either a center overlay or a plain layout, adds the first fragment, and observes
 * an activity-scoped view model whose LiveData results finish the page or report to OrderManager's
 * query callback. onStart sizes the window for each page type except the user center. onKeyDown
 * uses OrderManager's running state, the static flag and the current fragment to decide whether
 * back is swallowed.
 */
package com.obmetro.okgame.in.task;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmetro.okgame.in.task.center.BOkUserCenterViewModel;
import com.obmetro.okgame.in.task.login.BOkBaseLoginViewModel;
import com.obmetro.okgame.in.task.pxx.BOkPCenterViewModel;
import com.obmetro.okgame.out.BOkApplication;
import com.obmetro.sdk.entity.OkError;

import java.util.List;

import okxx.usercenter.UserCenterFragment;
import okxx.usercenter.UserInfo;
import okxx.center.BaseOverlayView;
import okxx.center.CenterPageLayout;
import okxx.center.WhiteCenterPage;
import sdk.util.PermissionUtil;
import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;
import sdk.util.OrderManager;
import okxx.dialog.CustomDialog;
import okxx.login.LoginFragment;
import okxx.phonebind.PhoneBindFragment;
import okxx.payweb.PayWebFragment;
import okxx.realname2.RealNameFragment;
import okxx.fragment.RebateCenterFragment;
import okxx.floatwindow.FloatWindowManager;

/**
 * 平台页面
 */
public class BOkBaseActivity extends FragmentActivity {

    public static final int CONST_PAGE_WITH_LOGIN = 1;
    public static final int CONST_PAGE_WITH_P_CENTER = 2;
    public static final int CONST_PAGE_WITH_USER_CENTER = 3;
    public static final int CONST_PAGE_WITH_REAL_NAME = 4;
    public static final int CONST_PAGE_WITH_LOGIN_OPTIMIZATION = 5;

    /**
     * Set only for the user-center page; the other pages use the plain layout and leave this null.
     */
    public BaseOverlayView pageView;
    /**
     * View id that every fragment transaction in this class adds to or replaces into; onCreate
     * must set it before any transaction runs.
     */
    public int containerId;
    public int pageType;

    /**
     * True while the badge button offers the rebate center, so the user center is showing; each
     * accepted tap flips it.
     */
    public boolean showingRebate = true;

    public ImageView centerButton;

    public RebateCenterFragment rebateFragment;

    public UserCenterFragment userCenterFragment;

    /**
     * Time of the last accepted click in epoch milliseconds; 0 means no click has been accepted
     * yet.
     */
    public long lastClickTime = 0L;

    /**
     * Static, so one value is shared by all instances, and a later launch overwrites it.
     */
    public static OnClickListener realNameCallback;
    public static boolean realNameEnabled;

    /**
     * 以Activity方式开启页面
     */
    public static void startPage(Context context, int pageType, boolean... realNameFlag) {
        startPageWithCallback(context, pageType, null, realNameFlag);
    }

    public static void startPageWithCallback(Context context, int pageType, OnClickListener callback, boolean... realNameFlag){
        if (pageType < 1 || context == null) {
            return;
        }
        // With no flag argument the earlier static value stays as it was.
        if (realNameFlag.length > 0) {
            realNameEnabled = realNameFlag[0];
        }
        Intent intent = new Intent(context, BOkBaseActivity.class);
        intent.putExtra("showPageType", pageType);
        context.startActivity(intent);
        // Runs after startActivity, but the callback is read only when a real-name result arrives;
        // a launch through startPage stores null and clears any earlier callback.
        BOkBaseActivity.realNameCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        try {
            // Method-level errors on older platforms are swallowed, so the rest of the window
            // setup still runs.
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        } catch (NoSuchMethodError e) {
            //忽略错误
        }

        Intent intent = getIntent();
        // A missing extra falls back to the login page.
        pageType = intent.getIntExtra("showPageType", CONST_PAGE_WITH_LOGIN);
        if (pageType == CONST_PAGE_WITH_USER_CENTER) {
            // An orientation stored in OrderManager wins over the current configuration; only a
            // null value falls back to the configuration. Portrait picks WhiteCenterPage and
            // landscape picks CenterPageLayout.
            Boolean portrait = OrderManager.getInstance().getPortrait();
            if (portrait!=null){
                Log.i("xqx-test","get screenOrientation in Application ,and value = "+portrait);
                if (portrait){
                    pageView = new WhiteCenterPage(getApplicationContext());

                }else{
                    pageView = new CenterPageLayout(getApplicationContext());
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pageView = new WhiteCenterPage(getApplicationContext());
                } else {
                    pageView = new CenterPageLayout(getApplicationContext());
                }
            }
            // Fragments for this page go inside the overlay's content container rather than a
            // layout resource.
            containerId = pageView.getContentContainer().getId();
            setContentView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            pageView.getViewHolder().getCloseButton().setVisibility(View.VISIBLE);
            pageView.getViewHolder().getCloseButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BOkBaseActivity.this.finish();
                }
            });

            // When rebates are inactive the badge is made invisible and gets no click listener.
            boolean isRebateCenterAvailable = OrderManager.getInstance().isRebateActive();
            centerButton = pageView.getViewHolder().getBadgeView();
            if (isRebateCenterAvailable) {
                centerButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button and the icon button share lastClickTime, so a tap on one can
                        // throttle the other.
                        if (checkRapidClick()) {
                            return;
                        }
                        if (showingRebate) {
                            // With no role in OrderManager a dialog is shown and the state is left
                            // unchanged, so the next tap tries again.
                            if (OrderManager.getInstance().getRole() == null) {
                                new CustomDialog(BOkBaseActivity.this, "红包未开启\n如未进入游戏，请进入游戏后再试。\n如已进入游戏，请切换账号后再试。", "确定", true,
                                        null).show();
                                return;
                            }
                            // Icons are swapped so that the button now offers the page that is not
                            // showing: the user-center image after switching to rebates.
                            showingRebate = false;

                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                                centerButton.setImageResource(ResourceUtil.getDrawableId(getApplicationContext(), "bok_png_user_center_black"));
                            }else {
                                centerButton.setImageResource(ResourceUtil.getDrawableId(getApplicationContext(), "bok_png_user_center_white"));
                            }

                            // Fragment instances are created once and reused on every later
                            // toggle.
                            if (rebateFragment == null) {
                                rebateFragment = new RebateCenterFragment();
                            }
                            // Each toggle pushes a back-stack entry named after the fragment's
                            // simple class name.
                            replaceFragmentWithBackStack(rebateFragment);

                            pageView.getViewHolder().getTitleView().setText(
                                    getStringByName("bok_string_rebate_center_text")
                            );
                        } else {
                            showingRebate = true;

                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                                centerButton.setImageResource(ResourceUtil.getDrawableId(getApplicationContext(), "bok_png_rebate_center_black"));
                            }else {
                                centerButton.setImageResource(ResourceUtil.getDrawableId(getApplicationContext(), "bok_png_rebate_center_white"));
                            }

                            // The user-center branch of onCreate has normally already set this, so
                            // the first fragment instance is reused.
                            if (userCenterFragment == null) {
                                userCenterFragment = new UserCenterFragment();
                            }
                            replaceFragmentWithBackStack(userCenterFragment);

                            pageView.getViewHolder().getTitleView().setText(
                                    getStringByName("bok_string_user_center_text")
                            );

                        }
                    }
                });
            } else {
                centerButton.setVisibility(View.INVISIBLE);
            }

            pageView.getViewHolder().getIconView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkRapidClick()) {
                        return;
                    }
                    // Throttled like the badge button before the total-pay query runs.
                    FloatWindowManager.queryTotalPay(BOkBaseActivity.this);
                }
            });
        } else {
            setContentView(ResourceUtil.getLayoutId(this, "bok_base_activity"));
            // Layout and container ids are looked up by resource name through ResourceUtil.
            containerId = ResourceUtil.getViewId(this, "id_bok_base_activity_content");
        }

        // One transaction is shared by the branches: real-name and pay center commit it themselves
        // and return, user center and login fall through to the commit at the end, and unknown
        // types return without committing.
        FragmentTransaction transaction = getCachedFragmentManager().beginTransaction();
        switch (pageType) {
            case CONST_PAGE_WITH_USER_CENTER: {
                // Clearing the static flag makes onKeyDown skip shouldInterceptBack, so the user
                // center's own back handling applies.
                realNameEnabled = false;
                // ViewModelProviders.of(this) scopes the view model to this activity, so it
                // outlives configuration changes and is shared with anything else that requests it
                // from this activity.
                BOkUserCenterViewModel vm = ViewModelProviders.of(this).get(BOkUserCenterViewModel.class);
                vm.getTitleLiveData().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        // A null or empty title keeps the current title text.
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        pageView.getViewHolder().getTitleView().setText(s);
                    }
                });
                vm.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
                    @Override
                    public void onChanged(final UserInfo info) {
                        if (BOkBaseActivity.this == null) {
                            return;
                        }
                        if (info != null) {
                            // Produces "label: value", for example "<account label>: abc"; a tap
                            // copies only the raw value without the label.
                            final String name = String.format("%s: %s", getStringByName("bok_string_account_text"), info.getUserName());
                            final String id = String.format("%s: %s", getStringByName("bok_string_account_code_text"), info.getUserId());
                            pageView.getViewHolder().getFooterView().setText(name);
                            pageView.getViewHolder().getFooterView().setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    copyToClipboard(info.getUserName());
                                }
                            });

                            pageView.getViewHolder().getMessageView().setText(id);
                            pageView.getViewHolder().getMessageView().setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    copyToClipboard(info.getUserId());
                                }
                            });
                        } else {
                            // With no user info, the account and id views are hidden.
                            pageView.getViewHolder().getFooterView().setVisibility(View.GONE);
                            pageView.getViewHolder().getMessageView().setVisibility(View.GONE);
                        }
                    }
                });

                // Stored in the field so the rebate toggle can switch back to this same instance.
                userCenterFragment = new UserCenterFragment();
                transaction.add(containerId, userCenterFragment);
                transaction.show(userCenterFragment);
            } break;
            case CONST_PAGE_WITH_REAL_NAME: {
                BOkUserCenterViewModel vm = ViewModelProviders.of(this).get(BOkUserCenterViewModel.class);
                vm.getRealNameSubmitResult().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean realNameSuccess) {
                        // The callback and success toast fire only for true; finishIfTrue then
                        // closes the page on true and ignores null.
                        onRealNameSuccess(realNameSuccess);
                        finishIfTrue(realNameSuccess);
                    }
                });
                RealNameFragment realNameFragment = new RealNameFragment();
                transaction.add(containerId, realNameFragment);
                transaction.commit();
                // Hands the launch-time real-name flag to the view model after the fragment is
                // committed; the early return skips the shared commit below.
                vm.successLiveData.setValue(realNameEnabled);
                return;
            }
            case CONST_PAGE_WITH_P_CENTER: {
                // Setting the flag makes the back key be swallowed while PayWebFragment is the
                // first fragment, so the page closes only through the pay result.
                realNameEnabled = true;
                BOkPCenterViewModel vm = ViewModelProviders.of(this).get(BOkPCenterViewModel.class);
                vm.getBundleData().observe(this, new Observer<Bundle>() {
                    @Override
                    public void onChanged(Bundle data) {
                        // A null bundle closes the page without telling the query callback.
                        if (data == null) {
                            finish();
                            return;
                        }
                        // payStatus 0 (also what a missing key gives) reports a failure with error
                        // code 1; any other value reports success with the bundle's orderId.
                        int code = data.getInt("payStatus");
                        if (code == 0) {
                            OrderManager.getInstance().getQueryCallback().onFail(new OkError(1, "取消支付"));
                        } else {
                            String orderId = data.getString("orderId");
                            OrderManager.getInstance().getQueryCallback().onSuccess(orderId);
                        }
                        // Always finishes once a non-null result has been reported.
                        finishIfTrue(true);
                    }
                });
                PayWebFragment pCenterFragment = new PayWebFragment();
                transaction.add(containerId, pCenterFragment);
                transaction.commit();
                return;
            }
            case CONST_PAGE_WITH_LOGIN:
            case CONST_PAGE_WITH_LOGIN_OPTIMIZATION: {
                BOkBaseLoginViewModel vm = ViewModelProviders.of(this).get(BOkBaseLoginViewModel.class);
                vm.getLoginSuccess().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isLoginSuccess) {
                        // Only true closes the page; false or null leaves the login page open.
                        finishIfTrue(isLoginSuccess);
                    }
                });
                // Page type 1 uses PhoneBindFragment and type 5 uses LoginFragment.
                Fragment loginFragment = pageType == CONST_PAGE_WITH_LOGIN ?
                        new PhoneBindFragment() : new LoginFragment();
                transaction.add(containerId, loginFragment);
            } break;
            default:
                return;
        }
        transaction.commit();
    }

    /**
     * 回退键的屏蔽
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While OrderManager reports running, every key is consumed, not only back.
        if (OrderManager.getInstance().isRunning()) {
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The static flag comes from the launch arguments, is set by the pay center and is
            // cleared by the user center.
            if (realNameEnabled) {
                if(shouldInterceptBack()){
                    return true;
                }
            }
            if(pageType == CONST_PAGE_WITH_USER_CENTER){
                //获取容器中的fragments
                List<Fragment> fragments = getCachedFragmentManager().getFragments();
                // Uses the first entry of the manager's fragment list; when it is a center
                // fragment, back closes the whole page instead of popping a toggle entry.
                if (fragments.size() > 0) {

                    Fragment topFragment = fragments.get(0);
                    if (topFragment instanceof UserCenterFragment||topFragment instanceof RebateCenterFragment) {
                        finish();
                        return true;
                    }
                }
            }
        }
        // Any other key, and back when nothing above handled it, gets the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the first fragment in the manager's list is the entry fragment of the
     * current page type; an empty list gives false. Only the real-name case also shows a toast.
     */
    public boolean shouldInterceptBack(){
            List<Fragment> fragments = getCachedFragmentManager().getFragments();
            if (fragments.size() > 0) {
                Fragment topFragment = fragments.get(0);
                if(pageType == CONST_PAGE_WITH_LOGIN||pageType == CONST_PAGE_WITH_LOGIN_OPTIMIZATION){
                    if(topFragment instanceof PhoneBindFragment){
                        return true;
                    }else if(topFragment instanceof LoginFragment){
                        return true;
                    }
                }else if (pageType == CONST_PAGE_WITH_USER_CENTER) {
                    if (topFragment instanceof UserCenterFragment||topFragment instanceof RebateCenterFragment) {
                        return true;
                    }
                } else if (pageType == CONST_PAGE_WITH_P_CENTER) {
                    if (topFragment instanceof PayWebFragment) {
                        return true;
                    }
                } else if (pageType == CONST_PAGE_WITH_REAL_NAME) {
                    if (topFragment instanceof RealNameFragment) {
                        ToastUtils.showToastByKey(this,"bok_string_must_real_name_text");
                        return true;
                    }
                }
            }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionUtil after the framework has handled it.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * The ad API hears of a pause, and of a resume as an app start and a resume, the same way
     * BTalteVel forwards the game's own pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (BOkApplication.commonAdApi != null) {
            BOkApplication.commonAdApi.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BOkApplication.commonAdApi != null) {
            // startApp is reported on every resume, just before onResume.
            BOkApplication.commonAdApi.startApp(BOkBaseActivity.this);
            BOkApplication.commonAdApi.onResume(BOkBaseActivity.this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both sizes start at 0 and are overwritten for page types 1, 2, 4 and 5.
        int width = 0, height = 0;

        // The user center keeps the full-screen window from onCreate.
        if (CONST_PAGE_WITH_USER_CENTER == pageType) {
            return;
        }
        if(pageType == CONST_PAGE_WITH_LOGIN){
            // The cast drops any fraction, so a dimension of 540.7 becomes 540.
            width = (int) ResourceUtil.getDimension(this, "bok_dimen_login_page_width");
            height = (int) ResourceUtil.getDimension(this, "bok_dimen_login_page_height");
        }
        else if (CONST_PAGE_WITH_P_CENTER == pageType) {
            width = (int) ResourceUtil.getDimension(this, "bok_dimen_p_center_page_width");
            height = (int) ResourceUtil.getDimension(this, "bok_dimen_p_center_page_height");
        } else if (CONST_PAGE_WITH_REAL_NAME == pageType) {
            width = (int) ResourceUtil.getDimension(this, "bok_dimen_real_name_page_width");
            height = (int) ResourceUtil.getDimension(this, "bok_dimen_real_name_page_height");
        }else if(CONST_PAGE_WITH_LOGIN_OPTIMIZATION == pageType){
            width = (int) ResourceUtil.getDimension(this, "bok_dimen_login_page_width");
            height = (int) ResourceUtil.getDimension(this, "bok_dimen_login_page_height");
        }


        // The window is resized to the dimensions chosen for the page so it appears as a sized
        // panel.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = width;
        windowParams.height = height;
        getWindow().setAttributes(windowParams);
    }

    /**
     * Returns true for a click less than 1000 ms after the last accepted one. The first call only
     * records the time. A rejected click does not move lastClickTime, so with an accepted click at
     * 5000, a tap at 5600 is rejected and a tap at 6100 is accepted, since 1100 ms have passed.
     */
    public final boolean checkRapidClick() {
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000) {
            Log.i("xqx-test","快速点击，过滤");
            ToastUtils.showToast(this, "你点太快啦");
            return true;
        }
        this.lastClickTime = nowTime;
        return false;
    }

    public void replaceFragmentWithBackStack(Fragment newFragment) {
        FragmentTransaction transaction = getCachedFragmentManager().beginTransaction();
        transaction.replace(containerId, newFragment);
        // The back-stack entry lets back return to the replaced fragment unless onKeyDown handles
        // the key first.
        transaction.addToBackStack(newFragment.getClass().getSimpleName());
        transaction.commit();
    }

    public FragmentManager fragmentManager;

    /**
     * Caches the support FragmentManager on first use so every caller works with the same
     * instance.
     */
    public FragmentManager getCachedFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    public final String getStringByName(String name) {
        return ResourceUtil.getStringByName(this, name);
    }

    public final void onRealNameSuccess(boolean isSuccess) {
        // Needs both a stored callback and a true result; the callback receives a null view.
        if (realNameCallback != null && isSuccess) {
            ToastUtils.showToastByKey(this,"bok_string_real_name_success_text");
            realNameCallback.onClick(null);
        }
    }

    public final void finishIfTrue(Boolean isTrue) {
        // Null is treated as "no result yet" and leaves the page open.
        if (isTrue == null) {
            return;
        }
        if (isTrue) {
            finish();
        }
    }

    public final void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", text);
        cm.setPrimaryClip(mClipData);
        // The toast shows the copied text, a comma and a success message.
        ToastUtils.showToast(this, text + "," + "复制成功");
    }
}
