/*
 * Contract for a customer-service plugin: set it up with an activity, pass new intents on to it,
 * open its window with the player's total pay, ask for its user id and log out through it.
 */
package taltevel.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 客服插件接口，实现类由 OkReflectHelper 按类名加载
 */
public interface OkCustomerServiceSdk {
    void init(Activity activity);

    /**
     * 当前客服账号对应的用户id
     */
    String getUserId();

    void logout(Context context);

    void onNewIntent(Intent intent, Activity activity);

    /**
     * 打开客服窗口，totalPay 为当前用户累计充值
     */
    void showCustomerServiceWindow(Activity activity, String totalPay);
}
