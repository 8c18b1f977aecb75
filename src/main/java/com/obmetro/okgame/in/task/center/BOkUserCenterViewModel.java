/*
 * Backs the user centre screens: each action method sends one request through RequestManager and
 * turns its callback into LiveData values that the screens observe. onResult means success and
 * onExtras failure, and failures also show the bundle's errorMessage as a toast. Binding or
 * unbinding a phone calls fetchUserInfo again, which refreshes userInfoLiveData and phoneLiveData.
 * A successful code request starts a countdown in countdownLiveData that steps once a second.
 */
package com.obmetro.okgame.in.task.center;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;
import android.os.CountDownTimer;

import okxx.bind.BindPhoneRequest;
import okxx.changepassword.ChangePasswordRequest;
import okxx.http.RequestManager;
import okxx.model.ResultCallback;
import okxx.realname2.RealNameInfo;
import okxx.realname2.RealNameRequest;
import okxx.realname2.RealNameStateRequest;
import okxx.sms.SmsRequest;
import okxx.unbind.UnbindPhoneRequest;
import okxx.usercenter.UserInfo;
import okxx.usercenter.UserInfoRequest;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;

/**
 * State for the user centre and the real-name page, shared by the activity and its fragments.
 * Every update goes through setValue, so request callbacks must arrive on the main thread.
 */
public class BOkUserCenterViewModel extends ViewModel {

    /** Page title shown in the centre header. */
    public final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    /**
     * Last user info from fetchUserInfo; null before the first reply or when the reply parses to
     * null.
     */
    public final MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();
    /** Stored real-name state, used to fill and lock the forms. */
    public final MutableLiveData<RealNameInfo> realNameLiveData = new MutableLiveData<>();
    /** true after a real-name submission succeeds, false after it fails. */
    public final MutableLiveData<Boolean> realNameSubmitResult = new MutableLiveData<>();
    /** true when the real-name page may not be closed (set by BOkBaseActivity). */
    public final MutableLiveData<Boolean> successLiveData = new MutableLiveData<>();
    /**
     * Seconds left before another code may be sent; 0 once the cooldown ends.
     */
    public final MutableLiveData<Integer> countdownLiveData = new MutableLiveData<>();
    /** Bound phone, used to prefill the phone form. */
    public final MutableLiveData<String> phoneLiveData = new MutableLiveData<>();
    /** true after binding or unbinding the phone succeeds. */
    public final MutableLiveData<Boolean> phoneBindState = new MutableLiveData<>();
    /** true after the password change succeeds. */
    public final MutableLiveData<Boolean> passwordChangedState = new MutableLiveData<>();
    /** Panel selected in the user centre: 101 real name, 102 phone bind, 103 change password. */
    public final MutableLiveData<Integer> panelLiveData = new MutableLiveData<>();

    public LiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public void setTitle(String title) {
        titleLiveData.setValue(title);
    }

    public LiveData<UserInfo> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * 获取用户中心信息（账号、编号、绑定手机号）
     */
    public void fetchUserInfo(final Activity activity) {
        // The activity goes into the request and is kept by the callback for the error toast until
        // the reply arrives.
        RequestManager.request(new UserInfoRequest(activity), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Gson returns null for an empty reply; userInfoLiveData is then set to null while
                // phoneLiveData keeps its old value.
                UserInfo userInfo = RequestManager.gson.fromJson(result, UserInfo.class);
                userInfoLiveData.setValue(userInfo);
                if (userInfo != null) {
                    phoneLiveData.setValue(userInfo.getPhone());
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                showErrorToast(activity, extras);
            }
        });
    }

    /**
     * The bound phone number, or null when none is on file.
     */
    public String getPhone() {
        // Reads the cached value only, with no request; before fetchUserInfo has answered it gives
        // null.
        UserInfo userInfo = userInfoLiveData.getValue();
        return userInfo == null ? null : userInfo.getPhone();
    }

    /**
     * 查询已提交的实名信息
     */
    public void loadRealNameState(final Activity activity) {
        RequestManager.request(new RealNameStateRequest(activity), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Posted as parsed, even when null, so observers must handle a null state.
                realNameLiveData.setValue(RequestManager.gson.fromJson(result, RealNameInfo.class));
            }

            @Override
            public void onExtras(Bundle extras) {
                showErrorToast(activity, extras);
            }
        });
    }

    public LiveData<RealNameInfo> getRealNameLiveData() {
        return realNameLiveData;
    }

    /**
     * 提交实名认证
     *
     * @param realName 真实姓名
     * @param idCard   身份证号码
     */
    public void submitRealName(final Activity activity, String realName, String idCard) {
        RequestManager.request(new RealNameRequest(activity, realName, idCard), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                RealNameInfo realNameInfo = RequestManager.gson.fromJson(result, RealNameInfo.class);
                // A null parse skips setAdult, but the submission is still reported as true.
                if (realNameInfo != null) {
                    // Only an adult value of exactly 1 marks the user as adult.
                    OrderManager.getInstance().setAdult(realNameInfo.getAdult() == 1);
                }
                // Set after setAdult, so an observer that reads the adult flag on true sees the
                // new value.
                realNameSubmitResult.setValue(true);
            }

            @Override
            public void onExtras(Bundle extras) {
                showErrorToast(activity, extras);
                realNameSubmitResult.setValue(false);
            }
        });
    }

    public LiveData<Boolean> getRealNameSubmitResult() {
        return realNameSubmitResult;
    }

    public LiveData<Boolean> getSuccessLiveData() {
        return successLiveData;
    }

    /**
     * 发送验证码，成功后开始60秒冷却
     *
     * @param type "bind" 绑定手机，"find" 修改密码
     */
    public void sendVerificationCode(final Activity activity, String phone, String type) {
        RequestManager.request(new SmsRequest(activity, phone, type), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Example: 60 * 1000 ms with 1000 ms steps ticks about once a second, each tick
                // written as whole seconds left, then 0 from onFinish. Every successful send
                // starts a new timer.
                new CodeCountDownTimer(60 * 1000, 1000).start();
            }

            @Override
            public void onExtras(Bundle extras) {
                showErrorToast(activity, extras);
            }
        });
    }

    public LiveData<Integer> getCountdownLiveData() {
        return countdownLiveData;
    }

    public LiveData<String> getPhoneLiveData() {
        return phoneLiveData;
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(final Activity activity, String phone, String code) {
        // Bind and unbind share PhoneStateCallback, so one phoneBindState stream reports both.
        RequestManager.request(new BindPhoneRequest(activity, phone, code), new PhoneStateCallback(activity));
    }

    /**
     * 解绑手机号
     */
    public void unbindPhone(final Activity activity, String phone, String code) {
        RequestManager.request(new UnbindPhoneRequest(activity, phone, code), new PhoneStateCallback(activity));
    }

    public LiveData<Boolean> getPhoneBindState() {
        return phoneBindState;
    }

    /**
     * 修改密码
     */
    public void changePassword(final Activity activity, String phone, String password, String rePassword, String code) {
        RequestManager.request(new ChangePasswordRequest(activity, phone, password, rePassword, code), new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Any reply that reaches onResult counts as success; its text is not read.
                passwordChangedState.setValue(true);
            }

            @Override
            public void onExtras(Bundle extras) {
                showErrorToast(activity, extras);
                passwordChangedState.setValue(false);
            }
        });
    }

    public LiveData<Boolean> getPasswordChangedState() {
        return passwordChangedState;
    }

    public void setPanel(int panel) {
        panelLiveData.setValue(panel);
    }

    public LiveData<Integer> getPanelLiveData() {
        return panelLiveData;
    }

    public final void showErrorToast(Activity activity, Bundle extras) {
        // A null activity or extras means no toast; a missing errorMessage key gives getString
        // null.
        if (activity == null || extras == null) {
            return;
        }
        ToastUtils.showToast(activity, extras.getString("errorMessage"));
    }

    /**
     * Result of binding or unbinding: the phone on file has changed, so the user info is fetched
     * again. phoneBindState is set back to false right after true, so a phone form opened later does
     * not take the old success as its own.
     */
    public class PhoneStateCallback implements ResultCallback<String> {

        public final Activity activity;

        public PhoneStateCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(String result) {
            // setValue delivers to active observers at once, so they see true and then false; an
            // observer inactive at that moment only sees false when it becomes active.
            phoneBindState.setValue(true);
            phoneBindState.setValue(false);
            // Fetches again so phoneLiveData and getPhone reflect the new binding.
            fetchUserInfo(activity);
        }

        @Override
        public void onExtras(Bundle extras) {
            showErrorToast(activity, extras);
            // Failure also sets false, the same value a success leaves behind.
            phoneBindState.setValue(false);
        }
    }

    /**
     * 验证码冷却计时器
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 45500 ms left shows as 45.
            countdownLiveData.setValue((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Written here because the last tick may stop above zero.
            countdownLiveData.setValue(0);
        }
    }
}
