package sdk.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.obmetro.okgame.out.BOkApplication;
import com.obmetro.sdk.callback.OkCallback;
import com.obmetro.sdk.entity.OkError;
import com.obmetro.sdk.entity.OkRoleEntity;

import java.util.List;

import okxx.init.InitInfo;
import okxx.model.PayInfo;
import okxx.model.ResultCallback;
import okxx.model.UserInfo;
import okxx.http.RequestManager;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.socket.SocketManager;
import okxx.pay.status.PayStatusRequest;
import okxx.paydb.DatabaseHolder;
import okxx.paydb.BOkPayEntity;
import okxx.poll.PollListener;
import okxx.poll.Poller;

/**
 * Process-wide holder of the current user, role, pay info and callbacks. Every field is public,
 * and OrderCallback reads payCallback and mainHandler directly, so the setters are not the only way
 * this state changes.
 */
public class OrderManager {

    public static OrderManager instance = null;

    public String token;

    public SocketManager socketManager;

    public PollListener pollListener;

    public boolean rebateActive = false;

    public String verify;

    public UserInfo currentUser;

    public OkRoleEntity role;

    public PayInfo payInfo;

    public String ageType;

    public Boolean portrait = null;

    public String payUrl;

    public boolean realNamed;

    public boolean running = false;

    public boolean adult;

    public boolean finished = false;

    public OkCallback<Void> payCallback;

    public View.OnClickListener initListener;

    public ResultCallback<Void> logoutCallback;

    public ResultCallback<UserInfo> loginCallback;

    public String minorPolicy;

    public InitInfo initInfo;

    public final MutableLiveData<OkRoleEntity> roleLiveData = new MutableLiveData<>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored callback, or a new do-nothing one so callers need no null check. The
     * do-nothing callback is not stored, so each call creates another.
     */
    public ResultCallback<Void> getLogoutCallback() {
        if (logoutCallback != null) {
            return logoutCallback;
        }
        return new ResultCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {

            }

            @Override
            public void onExtras(Bundle bundle) {

            }
        };
    }

    public String getToken() {
        return token;
    }

    public SocketManager getSocketManager() {
        return socketManager;
    }

    public String getVerify() {
        return verify;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * On a non-empty reply, every order stored in the local database gets a status query 30
     * seconds later (30000 ms) on the main thread, with isRetry false. An empty reply only reports
     * success to payCallback and leaves the database alone.
     */
    public final OkCallback<String> queryCallback = new OkCallback<String>() {

        @Override
        public void onSuccess(String s) {
            if (TextUtils.isEmpty(s)) {
                if (payCallback != null) {
                    payCallback.onSuccess(null);
                }
                return;
            }
            List<BOkPayEntity> payOrders = DatabaseHolder.getInstance().getPayDao().getAll();
            // With no stored orders, nothing is queried and payCallback is not notified.
            if (payOrders == null || payOrders.size() <= 0) {
                return;
            }
            for (int i = 0, size = payOrders.size(); i < size; i++) {
                // Captured as a final local so each delayed task queries its own order.
                final String orderId = payOrders.get(i).getOrderId();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryOrder(orderId, false);
                    }
                }, 30000L);
            }
        }

        // Failures go straight to payCallback, and stored orders are not queried.
        @Override
        public void onFail(OkError okError) {
            if (payCallback != null) {
                payCallback.onFail(okError);
            }
        }
    };

    public OkCallback<String> getQueryCallback() {
        return queryCallback;
    }

    public ResultCallback<UserInfo> getLoginCallback() {
        if (loginCallback != null) {
            return loginCallback;
        }
        return new ResultCallback<UserInfo>() {
            @Override
            public void onResult(UserInfo userInfo) {

            }

            @Override
            public void onExtras(Bundle bundle) {

            }
        };
    }

    public boolean isRealNamed() {
        return realNamed;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRebateActive() {
        return rebateActive;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public LiveData<OkRoleEntity> getRoleLiveData() {
        return roleLiveData;
    }

    public String getPayUrl() {
        LogUtil.logDebug("getPxxUiUrl: " + payUrl);
        return payUrl;
    }

    public void setLogoutCallback(ResultCallback<Void> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public OkRoleEntity getRole() {
        return role;
    }

    public String getMinorPolicy() {
        return minorPolicy;
    }

    public InitInfo getInitInfo() {
        return initInfo;
    }

    public boolean isRunning() {
        return running;
    }

    public Boolean getPortrait() {
        return portrait;
    }

    public void setMinorPolicy(String minorPolicy) {
        this.minorPolicy = minorPolicy;
    }

    public void setPortrait(Boolean portrait) {
        this.portrait = portrait;
    }

    public void setInitListener(View.OnClickListener initListener) {
        this.initListener = initListener;
    }

    /**
     * Every write of adult also sets realNamed. setCurrentUser(null) clears both.
     */
    public void setAdult(boolean adult) {
        this.adult = adult;
        this.realNamed = true;
    }

    /**
     * The pay page address (meta-data OK_PAY_URL) gets its "?" or "&", and query is appended
     * without encoding, so it must already be in query-string form.
     */
    public void buildPayUrl(String query) {
        this.payUrl = String.format("%s%s", BaseRequest.withQueryStart(AdConfig.getPayUrl(BOkApplication.context)), query);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PollListener getPollListener() {
        return pollListener;
    }

    /**
     * The listener is fired with a null View, so it must not use its argument.
     */
    public void setInitInfo(InitInfo initInfo) {
        this.initInfo = initInfo;
        if (initListener != null) {
            initListener.onClick(null);
        }
    }

    public void setLoginCallback(final ResultCallback<UserInfo> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setPayCallback(OkCallback<Void> payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * payInfo must be set, because its context builds the request. OrderCallback handles the reply
     * and, when isRetry is false, may query once more.
     */
    public final void queryOrder(final String orderId, final boolean isRetry) {
        PayStatusRequest statusRequest = new PayStatusRequest(this.payInfo.getContext(), orderId);
        RequestManager.requestSilently(statusRequest, new OrderCallback(this, orderId, isRetry));
    }

    /**
     * Null ends the current round: flags are reset, token is emptied, role is cleared, and
     * socketManager is closed but kept. A non-null user starts a round and calls connect() on
     * socketManager, creating it on first use.
     */
    public void setCurrentUser(UserInfo user) {
        this.currentUser = user;
        if (currentUser == null) {
            this.finished = true;
            this.adult = false;
            this.realNamed = false;
            // Once init info is set, getIsAntiAddiction() must not be null, or equals throws.
            if (this.getInitInfo() != null && this.getInitInfo().getIsAntiAddiction().equals("1")) {
                Poller.getInstance().cancel();
            }
            this.token = "";
            this.setRole(null);
            if (socketManager != null) {
                socketManager.close();
                return;
            }
            return;
        }

        this.finished = false;

        if (this.socketManager == null) {
            this.socketManager = new SocketManager();
        }
        this.socketManager.connect();
    }

    /**
     * setValue throws off the main thread, so background callers use postValue. Several posts made
     * before the main thread runs deliver only the last value.
     */
    public void setRole(OkRoleEntity roleEntity) {
        this.role = roleEntity;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            roleLiveData.postValue(roleEntity);
        } else {
            roleLiveData.setValue(roleEntity);
        }
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * Only 1 counts as active. Every other value, including 0, clears the flag.
     */
    public void setRebateActive(int rebateActive) {
        this.rebateActive = rebateActive == 1;
    }

    public void setPollListener(PollListener pollListener) {
        this.pollListener = pollListener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public String getAgeType() {
        return ageType;
    }

    public void setAgeType(String ageType) {
        this.ageType = ageType;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }
}
