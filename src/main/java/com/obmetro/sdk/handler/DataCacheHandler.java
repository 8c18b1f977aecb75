/*
 * Static login flag and time. Nothing in this class clears isLogin, and loginTime holds epoch
 * milliseconds, staying 0 until the first login.
 */
package com.obmetro.sdk.handler;

/**
 * 登录状态缓存：记录最近一次登录成功的时间
 */
public class DataCacheHandler {

    public static boolean isLogin = false;
    public static long loginTime = 0;

    public static void userLoginSuccess() {
        isLogin = true;
        loginTime = System.currentTimeMillis();
    }
}
