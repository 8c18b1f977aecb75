/*
 * Application class that does its setup only in the app's main process. It finds that process by
 * matching this process id in the running-process list and comparing the name with the package
 * name. There, attachBaseContext stores the context and starts crash guarding and reporting.
 * onCreate sets up logging, the database, the dispatcher, an optional channel ad-reporting helper
 * chosen by a configured name and the launcher activity's orientation, and then reports
 * application creation. In other processes both callbacks return after their super call and the
 * static fields stay null.
 */
package com.obmetro.okgame.out;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.obmetro.okgame.in.helper.marketad.OkBaiDuActionSDKReflect;
import com.obmetro.okgame.in.helper.marketad.OkGDTActionSDKReflect;
import com.obmetro.okgame.in.helper.marketad.OkKuaiShouActionSDKReflect;
import com.obmetro.okgame.in.helper.marketad.OkUCActionSDKReflect;
import com.obmetro.okgame.in.helper.marketad.TouTiaoActionSDKReflect;
import com.okgame.boksdkproject.H5MainApplication;

import okxx.delegate.ActivityDelegate;
import okxx.paydb.DatabaseHolder;
import okxx.core.CrashHandler;
import okxx.core.SdkDispatcher;
import taltevel.helper.OkReflectHelper;
import okxx.okpackageb.ReportManager;
import sdk.util.AdConfig;
import sdk.util.LogUtil;
import sdk.util.OrderManager;

public class BOkApplication extends H5MainApplication {
    /**
     * Shared static handles, set only in the main process; other processes see null.
     */
    public static Context context;
    public static SdkDispatcher sdkDispatcher;
    public static ActivityDelegate commonAdApi;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // A null process name also fails this check, so a failed lookup is treated as not being
        // the main process.
        if (!getPackageName().equals(getProcessName(this))) {
            Log.d("xqx-test", "attachBaseContext: 非当前进程");
            return;
        }

        Log.d("xqx-test", "attachBaseContext: 当前进程");
        context = base;

        CrashHandler.startLooperGuard();

        // InitEntry runs only when OkReflectHelper supplies an instance.
        if (OkReflectHelper.getMdidSdk() != null) {
            OkReflectHelper.getMdidSdk().InitEntry(base);
        }
        ReportManager.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!getPackageName().equals(getProcessName(this))) {
            Log.d("xqx-test", "onCreate: 非当前进程");
            return;
        }
        Log.d("xqx-test", "onCreate: 当前进程");

        LogUtil.initDebugFlag(this);
        DatabaseHolder.getInstance().init(this);
        sdkDispatcher = new SdkDispatcher(getApplicationContext());

        //初始化渠道广告回传工具
        String adSDKName = AdConfig.getAdSdkName(this);
        // An empty or unrecognised name leaves commonAdApi unset and skips init. Names must match
        // exactly, including case.
        if (!TextUtils.isEmpty(adSDKName)) {
            if ("TouTiaoActionSDK".equals(adSDKName)) {
                commonAdApi = new TouTiaoActionSDKReflect();
            } else if ("OkKuaiShouActionSDK".equals(adSDKName)) {
                commonAdApi = new OkKuaiShouActionSDKReflect();
            } else if ("OkGDTActionSDK".equals(adSDKName)) {
                commonAdApi = new OkGDTActionSDKReflect();
            } else if ("OkUCActionSDK".equals(adSDKName)) {
                commonAdApi = new OkUCActionSDKReflect();
            } else if ("OkBaiDuActionSDK".equals(adSDKName)) {
                commonAdApi = new OkBaiDuActionSDKReflect();
            }
            if (commonAdApi != null) {
                commonAdApi.init(this);
            }
        }

        // 自适应屏幕
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(getPackageName());
            // Takes the first launcher activity of this package. If there is none, next() throws
            // NoSuchElementException, the catch swallows it and the portrait flag is left unset.
            ResolveInfo ri = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0).iterator().next();
            if (ri != null) {
                int screenOrientation = ri.activityInfo.screenOrientation;
                Log.i("xqx-test", "BOkApplication: screenOrientation = " + screenOrientation);
                // Only the three portrait and three landscape constants map to true or false. Any
                // other value, such as SCREEN_ORIENTATION_UNSPECIFIED or
                // SCREEN_ORIENTATION_SENSOR, gives null.
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                    OrderManager.getInstance().setPortrait(Boolean.TRUE);
                } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
                    OrderManager.getInstance().setPortrait(Boolean.FALSE);
                } else {
                    OrderManager.getInstance().setPortrait(null);
                }
            }
        } catch (Exception ignore) {
        }

        // Runs after the orientation step even when that step failed.
        ReportManager.getInstance().onApplicationCreate(this);
    }

    /**
     * Returns null when no running process matches this pid or when the lookup throws. If several
     * entries matched, the last one would win.
     */
    public static String getProcessName(Context context) {
        String processName = null;
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return processName;
    }
}
