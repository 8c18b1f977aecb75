/*
 * Holds the login screens' shared state as LiveData and runs every login route: account and
 * password, SMS code, saved user, token and registration. Each route sends a request through
 * RequestManager, and a successful response goes to handleLoginResult. That method parses a
 * UserInfo, records the user in the local user table through saveLoginRecord, sets loginSuccess
 * and notifies OrderManager's login callback. Most failures also reach that callback and show the
 * server's errorMessage as a toast. The SMS countdown timer is owned here and cancelled when the
 * ViewModel is cleared.
 */
package com.obmetro.okgame.in.task.login;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import okxx.accountlogin.AccountLoginRequest;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;
import okxx.paydb.DatabaseHolder;
import okxx.paydb.UserEntity;
import okxx.sms.SmsRequest;
import okxx.http.RequestManager;
import okxx.model.UserInfo;
import okxx.model.ResultCallback;
import okxx.phonelogin.PhoneFreeLoginRequest;
import okxx.protocol.ProtocolData;
import okxx.protocol.ProtocolRequest;
import okxx.register.RegisterRequest;
import okxx.login.TokenLoginRequest;

public class BOkBaseLoginViewModel extends ViewModel {

    /**
     * Publishes whole seconds left into countdownSeconds. Integer division truncates, so 59400 ms
     * left shows as 59, and onFinish always ends the count at 0.
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds.setValue((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            countdownSeconds.setValue(0);
        }
    }

    public final MutableLiveData<String> loginName = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loginSuccess = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Set to 1 after a code is sent and back to 0 by resetCodeState; no other values are written
     * in this class.
     */
    public final MutableLiveData<Integer> codeState = new MutableLiveData<>();
    public final MutableLiveData<Integer> countdownSeconds = new MutableLiveData<>();
    public final MutableLiveData<ProtocolData> protocolData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loginFailed = new MutableLiveData<>();
    /** Whether the user agreement box is ticked; shared by all login pages */
    public final MutableLiveData<Boolean> agreeProtocol = new MutableLiveData<>();

    public final MutableLiveData<String> accountName = new MutableLiveData<>();
    /** Hold generated account data for UI */
    public final MutableLiveData<Bundle> generatedAccount = new MutableLiveData<>();
    /**
     * Null until the first startCountdown; each restart replaces it with a new timer rather than
     * reusing the old one.
     */
    public CodeCountDownTimer timer;

    /**
     * Both read straight from the user DAO on every call; nothing is cached in this ViewModel.
     */
    public LiveData<List<UserEntity>> getUsers() {
        return DatabaseHolder.getInstance().getUserDao().getAllLive();
    }

    public LiveData<UserEntity> getCurrentUserLiveData() {
        return DatabaseHolder.getInstance().getUserDao().getLatest();
    }

    public LiveData<String> getAccountName() {
        return accountName;
    }

    public LiveData<String> getLoginNameLiveData() {
        return loginName;
    }

    public String getLoginName() {
        return loginName.getValue();
    }

    /**
     * setValue must run on the main thread, as must every LiveData write in this class.
     */
    public void setLoginName(String name) {
        loginName.setValue(name);
    }

    public LiveData<Boolean> getLoginSuccess() {
        return loginSuccess;
    }

    public LiveData<ProtocolData> getProtocolData() {
        return protocolData;
    }

    public LiveData<Boolean> getLoginFailed() {
        return loginFailed;
    }

    public void resetLoginFailed() {
        loginFailed.setValue(false);
    }

    public LiveData<Boolean> getAgreeProtocol() {
        return agreeProtocol;
    }

    public void setAgreeProtocol(boolean agree) {
        agreeProtocol.setValue(agree);
    }

    public LiveData<Integer> getCodeState() {
        return codeState;
    }

    public void resetCodeState() {
        codeState.setValue(0);
    }

    public LiveData<Integer> getCountdownSeconds() {
        return countdownSeconds;
    }

    public final void startCountdown() {
        // A new countdown cancels the running one.
        if (timer != null) {
            timer.cancel();
        }
        // 60 000 ms in total with 1 000 ms ticks, so countdownSeconds counts down from about 60 to
        // 0.
        timer = new CodeCountDownTimer(60 * 1000, 1000);
        timer.start();
    }

    @Override
    protected void onCleared() {
        // Stops the timer so it does not keep writing countdownSeconds after the ViewModel is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void setLoading(boolean isLoading) {
        loading.setValue(isLoading);
    }

    public void updateUser(UserEntity user) {
        // A null user is ignored; a non-null entity is written back as it is.
        if (user == null) {
            return;
        }
        DatabaseHolder.getInstance().getUserDao().updateEntity(user);
    }

    public void deleteAccount(UserEntity user) {
        // Deletes by id only; no other field of user is used.
        DatabaseHolder.getInstance().getUserDao().deleteById(user.getId());
    }

    public void loadProtocol(final Activity rootActivity) {
        // Loaded at most once. A stored ProtocolData skips the request, and onExtras resets it to
        // null so that the next call tries again.
        if (protocolData.getValue() != null) {
            return;
        }

        RequestManager.request(new ProtocolRequest(rootActivity), new ResultCallback<String>() {
            @Override
            public void onResult(String response) {
                // Gson returns null for an empty body, and in that case the previous value stays.
                ProtocolData pd = RequestManager.gson.fromJson(response, ProtocolData.class);
                if (pd != null) {
                    protocolData.setValue(pd);
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                protocolData.setValue(null);
                showErrorToast(rootActivity, extras);
            }
        });
    }

    public void accountLogin(final Activity rootActivity,
                             final String userName,
                             final String password) {
        // A blank name or password returns silently, with no toast and no callback.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        final UserEntity user = DatabaseHolder.getInstance().getUserDao().getByUserName(userName);
        // A known name reuses the stored row. The typed password replaces the in-memory one,
        // loginWithAccount passes on the row's id, and saveLoginRecord later writes the password
        // back through updateById.
        if (user != null) {
            user.setPassword(password);
            loginWithAccount(rootActivity, user);
        } else {
            RequestManager.request(new AccountLoginRequest(rootActivity, userName, password),
                    new ResultCallback<String>() {
                        @Override
                        public void onResult(String response) {
                            // No local row: a null user and id -1 make saveLoginRecord insert a
                            // new entity.
                            handleLoginResult(response, null, -1, userName, password, false);
                        }

                        @Override
                        public void onExtras(Bundle extras) {
                            // Failures go both to OrderManager's login callback and to a toast.
                            OrderManager.getInstance().getLoginCallback().onExtras(extras);
                            showErrorToast(rootActivity, extras);
                        }
                    });
        }
    }

    /**
     * Sends the entity's stored name and password. The same entity and its id reach
     * handleLoginResult, so its existing row is refreshed instead of a new one being inserted.
     */
    public void loginWithAccount(final Activity rootActivity, final UserEntity user) {
        final String userName = user.getUserName();
        final String password = user.getPassword();

        RequestManager.request(new AccountLoginRequest(rootActivity, userName, password),
                new ResultCallback<String>() {
                    @Override
                    public void onResult(String response) {
                        handleLoginResult(response, user, user.getId(), userName, password, false);
                    }

                    @Override
                    public void onExtras(Bundle extras) {
                        OrderManager.getInstance().getLoginCallback().onExtras(extras);
                        showErrorToast(rootActivity, extras);
                    }
                });
    }

    public void generateAccount() {
        // Random generate game account and password
        String name = "ok" + String.valueOf(System.currentTimeMillis()).substring(7) + randomDigits(3);
        // The password is eight random digits; leading zeros are kept because it is built as a
        // string.
        String password = randomDigits(8);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("password", password);
        // Only published for the UI; nothing is registered or stored here.
        generatedAccount.setValue(bundle);
    }

    /** Random numeric string */
    public final String randomDigits(int length) {
        // Each character is r.nextInt(10), a digit from 0 to 9. A length of 0 or less yields an
        // empty string.
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(r.nextInt(10));
        }
        return sb.toString();
    }

    public LiveData<Bundle> getGeneratedAccount() { return generatedAccount; }

    public void register(final Activity rootActivity, final String userName, final String password) {
        // Success goes through ScreenshotCallback. It asks for storage permission and may capture
        // the screen before the response reaches handleLoginResult, while errors are toasted and
        // forwarded.
        RequestManager.request(new RegisterRequest(rootActivity, userName, password),
                new ScreenshotCallback(this, rootActivity, userName, password));
    }

    public void sendLoginCode(
            final Activity rootActivity, final String userName) {
        RequestManager.request(new SmsRequest(rootActivity, userName, "free"),
                new ResultCallback<String>() {
                    @Override
                    public void onResult(String response) {
                        // Only a successful send records the number, sets codeState to 1 and
                        // restarts the 60-second countdown. A failure just shows a toast.
                        accountName.setValue(userName);
                        codeState.setValue(1);
                        startCountdown();
                    }

                    @Override
                    public void onExtras(Bundle extras) {
                        showErrorToast(rootActivity, extras);
                    }
                });
    }

    /**
     * Logs in through the phone route, using the entity's stored password field as the code, and
     * marks the result as a phone login.
     */
    public void loginWithSavedUser(final Activity rootActivity, final UserEntity user) {
        final String userName = user.getUserName();
        final String password = user.getPassword();

        RequestManager.request(new PhoneFreeLoginRequest(rootActivity, userName, password),
                new ResultCallback<String>() {
                    @Override
                    public void onResult(String response) {
                        handleLoginResult(response, user, user.getId(), userName, password, true);
                    }

                    @Override
                    public void onExtras(Bundle extras) {
                        OrderManager.getInstance().getLoginCallback().onExtras(extras);
                        showErrorToast(rootActivity, extras);
                    }
                });
    }

    public void loginWithPhone(
            final Activity rootActivity, final String userName, final String code) {
        // If either value is empty, nothing happens.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(code)) {
            final UserEntity user = DatabaseHolder.getInstance().getUserDao().getByUserName(userName);
            if (user != null) {
                // The entered code goes into the password field, so loginWithSavedUser sends it
                // and saveLoginRecord stores it.
                user.setPassword(code);
                loginWithSavedUser(rootActivity, user);
            } else {
                RequestManager.request(new PhoneFreeLoginRequest(rootActivity, userName, code),
                        new ResultCallback<String>() {
                            @Override
                            public void onResult(String response) {
                                // Unknown number: a new row is inserted, with loginType 2 because
                                // isPhone is true.
                                handleLoginResult(response, null, -1, userName, code, true);
                            }

                            @Override
                            public void onExtras(Bundle extras) {
                                OrderManager.getInstance().getLoginCallback().onExtras(extras);
                                showErrorToast(rootActivity, extras);
                            }
                        });
            }
        }
    }

    public void loginWithToken(final Activity rootActivity, final UserEntity user) {
        final String userName = user.getUserName();
        final String token = user.getToken();

        // Authenticates with the stored token instead of a password.
        RequestManager.request(new TokenLoginRequest(rootActivity, userName, token),
                new ResultCallback<String>() {
                    @Override
                    public void onResult(String response) {
                        // The stored password is passed along, so refreshing the row keeps it.
                        handleLoginResult(response, user, user.getId(), userName, user.getPassword(), false);
                    }

                    @Override
                    public void onExtras(Bundle extras) {
                        // Unlike the other routes, a failure sets loginFailed instead of notifying
                        // OrderManager's login callback; resetLoginFailed clears the flag.
                        loginFailed.setValue(true);
                        showErrorToast(rootActivity, extras);
                    }
                });
    }

    /**
     * A null user with userId <= 0 means no local row exists yet. isPhone only affects the
     * loginType of a newly inserted row.
     */
    public final void handleLoginResult(
            final String response, final UserEntity user,
            final int userId, final String userName, final String password, final boolean isPhone) {
        final UserInfo loginInfo = RequestManager.gson.fromJson(response, UserInfo.class);
        // A null parse result, such as one from an empty response, is treated as a failure.
        if (loginInfo != null) {
            // Save user to database
            saveLoginRecord(loginInfo, user, userId, userName, password, isPhone);

            // Clears the typed name before announcing success.
            loginName.setValue("");
            loginSuccess.setValue(true);

            OrderManager.getInstance().getLoginCallback().onResult(loginInfo);
        } else {
            // A failure builds its own extras with code and state set to -1 and sends them only to
            // the login callback. No toast is shown and loginSuccess stays unchanged.
            Bundle extras = new Bundle();
            extras.putInt("code", -1);
            extras.putInt("state", -1);
            extras.putString("errorMessage", "登录返回信息失败，请联系技术查看");

            OrderManager.getInstance().getLoginCallback().onExtras(extras);
        }
    }

    public final void saveScreenshotAndLogin(
            final String response, final Activity rootActivity, final String userName, final String password) {
        try {
            // 获取当前界面的根布局
            View view = rootActivity.getWindow().getDecorView();
            // Enabling the drawing cache first lets getDrawingCache return a bitmap of the window;
            // a null bitmap would make saveScreenshot do nothing.
            view.setDrawingCacheEnabled(true);
            // 保存截屏
            saveScreenshot(rootActivity, view.getDrawingCache());
        } catch (Exception e) {
            // Screenshot errors are swallowed so that the login below always runs.
            e.printStackTrace();
        }

        // Runs after the screenshot attempt; the null user and -1 lead to a new local row.
        handleLoginResult(response, null, -1, userName, password, false);
    }

    public final void showErrorToast(final Activity activity, final Bundle extras) {
        // A missing activity or missing extras makes this a no-op.
        if (activity == null || extras == null) {
            return;
        }
        ToastUtils.showToast(activity, extras.getString("errorMessage"));
    }

    public final void saveLoginRecord(
            final UserInfo loginInfo,
            final UserEntity user,
            final int userId,
            final String userName,
            final String password,
            final boolean isPhone) {
        UserEntity activeUser = DatabaseHolder.getInstance().getUserDao().getCurrent();

        // True when the logged-in account is not the currently active row, so the active row loses
        // auto-login and the other row is written.
        boolean needInsertOrReplace = true;
        if (activeUser != null) {
            // userId <= 0 means the login has no local row, so the active user is always replaced.
            if (userId <= 0) {
                needInsertOrReplace = true;
            } else {
                needInsertOrReplace = activeUser.getId() != userId;
            }

            // Example: if the active row has id 3 and id 5 logs in, row 3 gets auto-login 0 and
            // row 5 is refreshed below. If id 5 is already active, row 5 is refreshed here and the
            // block below is skipped.
            if (needInsertOrReplace) {
                DatabaseHolder.getInstance().getUserDao().updateAutoLoginById(activeUser.getId(), 0);
            } else {
                // The same user logged in again: refresh its row with the password, the server's
                // user name and token, and the current epoch seconds.
                DatabaseHolder.getInstance().getUserDao().updateById(1,
                        password,
                        loginInfo.getUserName(),
                        loginInfo.getToken(),
                        Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                        userId);
            }
        }

        if (user != null) {
            // Runs when there is no active user or when the active one was a different user; when
            // it was this user, the row was already refreshed above.
            if (needInsertOrReplace) {
                DatabaseHolder.getInstance().getUserDao().updateById(1,
                        password,
                        loginInfo.getUserName(),
                        loginInfo.getToken(),
                        Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                        userId);
            }
        } else {
            // Save user to local
            UserEntity newUser = new UserEntity();
            newUser.setAutoLogin(1);
            newUser.setUserName(userName);
            newUser.setPassword(password);
            // Epoch seconds, converted through a string to an int.
            newUser.setUpdateTime(Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)));
            // Phone logins get type 2. Other logins get 1 with a password and 0 with an empty
            // password.
            if (isPhone) {
                newUser.setLoginType(2);
            } else {
                if (TextUtils.isEmpty(password)) {
                    newUser.setLoginType(0);
                } else {
                    newUser.setLoginType(1);
                }
            }
            newUser.setToken(loginInfo.getToken());
            DatabaseHolder.getInstance().getUserDao().insertEntity(newUser);
        }
    }

    public void saveScreenshot(final Activity rootActivity, final Bitmap bitmap) {
        if (rootActivity == null) return;
        if (bitmap == null) return;

        // A timestamp-named PNG in the root of external storage, so two calls in the same
        // millisecond target the same file.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".png";
        File file = new File(fileName);
        try {
            // A failed create is only printed; opening the stream below still creates the file if
            // it can.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the method returns without a toast.
            return;
        }
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (out != null) {
                out.close();
            }

            // A media-scan broadcast makes the new image appear in gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            rootActivity.sendBroadcast(intent);

            Toast.makeText(rootActivity, "注册界面已截屏，图片保存到手机相册里", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
