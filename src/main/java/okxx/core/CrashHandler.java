/*
 * Builds and sends crash reports. collectDeviceInfo refreshes the shared static deviceInfo map
 * with app, account and Build values. buildCrashInfo turns that map and the stack trace into text,
 * and reportException sends it through RequestManager before an optional toast. startLooperGuard
 * keeps the main thread running after uncaught exceptions by re-entering the message loop and
 * routing each failure to handleException. deviceInfo persists between reports, so keys that are
 * not overwritten carry over.
 */
package okxx.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obmetro.okgame.out.BOkApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okxx.model.UserInfo;
import okxx.http.RequestManager;
import okxx.crash.CrashRequest;
import sdk.util.OrderManager;
import sdk.util.AdConfig;
import sdk.util.DeviceInfo;

public class CrashHandler {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 用于收集设备相关信息
     */
    public static Map<String, String> deviceInfo = new HashMap<>();

    public static void handleException(Throwable ex)
    {
        reportException(ex);
    }

    public static void reportException(Throwable ex) {
        // 1、收集奔溃日志信息
        collectDeviceInfo(BOkApplication.context);
        // The map is refreshed first so the report reflects the current user and device.
        String crashInfo = buildCrashInfo(ex);
        // 2、上报错误
        RequestManager.request(new CrashRequest(BOkApplication.context, crashInfo), null, false);

        // 3、未能访问到剪切板服务时提示
        String stackTraceString = Log.getStackTraceString(ex);
        // The report has already been sent in every case; these checks only decide whether a toast
        // appears.
        if (stackTraceString.contains("Service.startForeground()")) {
            // 忽略 startForeground 相关异常
        } else if (stackTraceString.contains("com.swift.sandhook")) {
            // 忽略 SandHook 相关异常
        } else if (stackTraceString.contains("ClipboardService")) {
            Toast.makeText(BOkApplication.context, "未能访问到剪切板服务", Toast.LENGTH_SHORT).show();
        }
    }

    public static String buildCrashInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so these lines appear in no fixed order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + " = " + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // 额外写入直接原因的异常信息
        if (cause != null) {
            // printStackTrace already includes the Caused by chain, so the direct cause appears a
            // second time in full.
            cause.printStackTrace(printWriter);
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        // 记录日志
        sb.append(writer.toString());
        Log.d("crash-test", "crashInfo = " + sb.toString());
        return sb.toString();
    }

    public static void startLooperGuard() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An exception thrown while a main-thread message is dispatched leaves the nested
                // Looper.loop. Once it is reported, the while loop re-enters the loop, so the app
                // keeps running and only that message is lost.
                while (true) {
                    try {
                        // 主线程Loop
                        Looper.loop();
                    } catch (Throwable e) {
                        // 1、捕获异常
                        handleException(e);
                    }
                }
            }
        });
    }

    public static void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String packageName = pi.applicationInfo.packageName;
                // Concatenating with an empty string turns a null versionName into the text null
                // instead of failing.
                String versionName = "" + pi.versionName;
                String versionCode = "" + pi.versionCode;
                /**
                 * 游戏ID
                 */
                String gameId = AdConfig.getGameId(context);
                /**
                 * 子包ID
                 */
                String adId = AdConfig.getAdId(context);
                UserInfo order = OrderManager.getInstance().getCurrentUser();
                // Account keys are written only when an order exists. Otherwise a previous user's
                // values are removed from the static map.
                if (order != null) {
                    deviceInfo.put("用户ID", order.getUserId());
                    deviceInfo.put("账号名", order.getUserName());
                } else {
                    deviceInfo.remove("用户ID");
                    deviceInfo.remove("账号名");
                }

                deviceInfo.put("手机型号", DeviceInfo.getBrandModel());
                deviceInfo.put("手机系统版本", DeviceInfo.getOsVersion());
                deviceInfo.put("包名", packageName);
                deviceInfo.put("版本名", versionName);
                deviceInfo.put("版本号", versionCode);
                deviceInfo.put("游戏ID", gameId);
                deviceInfo.put("子包ID", adId);

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("crash-test", "收集设备信息出错", e);
        }
        // Reached even when the package lookup fails. Each field is read statically, and a null
        // value throws in toString, which is only logged, so the remaining fields are still
        // recorded.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e("crash-test", "收集奔溃日志出错", e);
            }
        }
    }
}
