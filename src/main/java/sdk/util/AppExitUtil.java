/*
 * Shuts down the app. It collects the pids of running processes whose name equals the package
 * name, finishes the context if it is an unfinished Activity, kills each collected pid, then calls
 * System.exit. Any exception is caught and printed, so the caller carries on instead of crashing.
 */
package sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppExitUtil {
    /**
     * 完全关闭应用程序（包括主线程和子线程）
     */
    public static void exitApp(Context context) {
        try {
            ArrayList<Integer> pIDs = new ArrayList<Integer>();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator =
                    getRunningProcesses(context);
            if (iterator != null) {
                String packageName = context.getPackageName();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                    // Only an exact name match is collected, so processes named with a suffix
                    // after the package name are not killed here.
                    if (appProcess.processName.equals(packageName)) {
                        pIDs.add(appProcess.pid);
                    }
                }
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // If the current process is among the collected pids, killProcess can end it before
            // System.exit is reached.
            for (int pID : pIDs) {
                if (pID != 0) {
                    Process.killProcess(pID);
                }
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty iterator when the system gives null or an empty list, so
     * callers must null-check as exitApp does.
     */
    public static Iterator<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager acManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = acManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
        if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
            iterator = runningAppProcesses.iterator();
        }
        return iterator;
    }
}
