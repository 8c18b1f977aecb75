/*
 * Collects device and app facts as strings for the SDK, and persists a device id that survives
 * loss of either of its two copies. The device id is kept AES-encrypted in an app-private file and
 * at an external path. getOrCreateDeviceId reads either copy, restores the other from it, and
 * generates a new id only when both are empty. The IMEI and installed-app list are cached in
 * static fields after the first successful lookup. Most methods return "" instead of throwing when
 * the context is null or a system call fails.
 */
package sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {
    public static String cachedImei = "";
    public static String cachedAppNames = "";

    /**
     * An app counts as third-party only if neither the system flag nor the updated-system flag is
     * set; a preinstalled app that received an update is still excluded.
     */
    public static boolean isThirdPartyApp(PackageInfo packageInfo) {
        return !isSystemApp(packageInfo) && !isUpdatedSystemApp(packageInfo);
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isUpdatedSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * An empty result is not cached in effect, because the isEmpty check fails and the list is
     * rebuilt on the next call.
     */
    public static String getInstalledAppNames(Context context) {
        if (!TextUtils.isEmpty(cachedAppNames)) {
            return cachedAppNames;
        }
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
        StringBuilder sb = new StringBuilder();
        int j = 0;
        for (int i = 0; i < packageInfos.size(); ++i) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (isThirdPartyApp(packageInfo)) {
                String name = packageInfo.applicationInfo.loadLabel(pManager).toString();
                if (j == 0) {
                    sb.append(name);
                } else {
                    // The limit is checked before a name is appended, so at most 101 names are
                    // returned: j is 0 through 100 when names are added, and the 102nd app found
                    // breaks the loop.
                    if (j > 100) {
                        break;
                    }
                    sb.append(',');
                    sb.append(name);
                }
                j++;
            }
        }
        String appNames = sb.toString();
        cachedAppNames = appNames;
        return appNames;
    }

    public static String getAppPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * The version code comes back as decimal text; if the package is not found it stays -1, so the
     * result is "-1".
     */
    public static String getVersionCode(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        int versionCode = -1;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(versionCode);
        sb.append("");
        return sb.toString();
    }

    /**
     * Scans all installed applications for this package and measures its public APK file in bytes,
     * narrowed to int. If the package is not found or anything throws, the result stays "0".
     */
    public static String getApkSize(Context context) {
        if (context == null) {
            return "";
        }
        Integer size = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
            int i = 0;
            while (true) {
                if (i >= packages.size()) {
                    break;
                }
                ApplicationInfo info = packages.get(i);
                if (info.packageName.equals(packageName)) {
                    size = (int) new File(info.publicSourceDir).length();
                    break;
                }
                i++;
            }
        } catch (Exception unused) {
        }
        return String.valueOf(size);
    }

    /**
     * Only the interface named exactly wlan0 is used. Each byte becomes two uppercase hex digits
     * followed by a colon, and the last colon is removed. For example, the bytes 0x0A and 0xBC
     * become "0A:BC:" and then "0A:BC". With no interface, no address or an exception, the fixed
     * fallback string is returned.
     */
    public static String getWlanMacAddress(Context context) {
        try {
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            while (intfs.hasMoreElements()) {
                NetworkInterface networkInterface = intfs.nextElement();
                if (networkInterface.getName().equals("wlan0")) {
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (!(mac == null || mac.length == 0)) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        int length = mac.length;
                        while (i < length) {
                            sb.append(String.format("%02X:", mac[i]));
                            i++;
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getBrandModel() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Build.BRAND);
            sb.append("#");
            sb.append(Build.MODEL);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getOsVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only an Activity context is used, because the permission check needs one; any other context
     * gives "" without caching. Once any value is cached it is returned directly on later calls.
     */
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        if (context == null) {
            return "";
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (PermissionUtil.hasPermission(activity, "android.permission.READ_PHONE_STATE")) {
                    // When PermissionUtil.isAboveAndroidTen reports true, an empty result is
                    // cached so the telephony calls are never retried.
                    if (!PermissionUtil.isAboveAndroidTen(activity)) {
                        String imei = tm.getDeviceId();
                        try {
                            // On API 26 and later the first SIM slot is tried, then the second.
                            // Earlier releases use getDeviceId and then reflective getDeviceId(1).
                            // Any exception falls back to plain getDeviceId, and the result is
                            // cached even if it is empty or null.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imei = tm.getImei(0);
                                if (TextUtils.isEmpty(imei)) {
                                    imei = tm.getImei(1);
                                }
                            } else {
                                imei = tm.getDeviceId();
                                if (TextUtils.isEmpty(imei)) {
                                    imei = invokeTelephonyMethod(context, "getDeviceId", 1);
                                }
                            }
                        } catch (Exception e) {
                            imei = tm.getDeviceId();
                        }
                        cachedImei = imei;
                        return imei;
                    }
                    cachedImei = "";
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The id is encrypted once, and the same Base64 text is written to both locations. Each write
     * is attempted regardless of whether the other succeeded. If encryption yields null, writeText
     * refuses it and reports failure.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        if (context == null) {
            return;
        }
        LogUtil.logDebug("OkDeviceIdUtil saveOrUpdateDeviceId() is called");
        if (!TextUtils.isEmpty(deviceId)) {
            String encryptedDeviceId = new AesCrypto().encryptToBase64(deviceId);
            if (AppFileUtils.writeText(context, StoragePaths.getDeviceIdFileName(), encryptedDeviceId)) {
                LogUtil.logDebug("save device id to app file successfully");
            } else {
                LogUtil.logDebug("save device id to app file failed");
            }
            String deviceIdFilePath = StoragePaths.getDeviceIdFilePath(context);
            if (FileUtils.writeFile(context, deviceIdFilePath, encryptedDeviceId)) {
                LogUtil.logDebug("save device id to sd card file successfully");
            } else {
                LogUtil.logDebug("save device id to sd card file failed");
            }
        }
    }

    /**
     * Returns "" until OrderManager holds a token, so no id is read or created before that. The
     * stored copies hold ciphertext, and the return value is the decrypted id, or null if
     * decryption fails.
     */
    public static String getOrCreateDeviceId(Context context) {
        String deviceId;
        if (context == null) {
            return "";
        }
        if (OrderManager.getInstance().getToken() == null) {
            return "";
        }
        LogUtil.logDebug("OkDeviceIdUtil getDeviceId() is called");
        String storedDeviceId = AppFileUtils.readText(context, StoragePaths.getDeviceIdFileName());
        if (!TextUtils.isEmpty(storedDeviceId)) {
            LogUtil.logDebug("get the deviceId from the app file");
            // The app-private copy wins and is mirrored to the external path, so a deleted
            // external file is recreated from it.
            FileUtils.writeFile(context, StoragePaths.getDeviceIdFilePath(context), storedDeviceId);
        } else {
            LogUtil.logError("not get the deviceId from the app file");
            String sdCardDeviceId = FileUtils.readFile(context, StoragePaths.getDeviceIdFilePath(context));
            if (TextUtils.isEmpty(sdCardDeviceId)) {
                LogUtil.logError("not get the deviceId from the sd card file, so generate it");
            } else {
                LogUtil.logDebug("get the deviceId from the sd card file");
                // The opposite repair: an external copy that survived restores the app-private
                // file.
                AppFileUtils.writeText(context, StoragePaths.getDeviceIdFileName(), sdCardDeviceId);
            }
            storedDeviceId = sdCardDeviceId;
        }
        if (TextUtils.isEmpty(storedDeviceId)) {
            // A fresh id is generated only when both copies are empty; saveDeviceId then writes it
            // to both places so later calls find it.
            deviceId = IdGenerator.generateId();
            saveDeviceId(context, deviceId);
        } else {
            deviceId = new AesCrypto().decryptFromBase64(storedDeviceId);
        }
        return deviceId;
    }

    /**
     * The SIM operator code is matched against fixed codes: two of them give 1, one gives 2 and
     * one gives 3. Any other code, including a null one, gives 4, and an exception gives "".
     */
    public static String getSimOperatorCode(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String code = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            int op = 4;
            if (code != null) {
                if (code.equals("46000") || code.equals("46002")) {
                    op = 1;
                } else if (code.equals("46001")) {
                    op = 2;
                } else if (code.equals("46003")) {
                    op = 3;
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(op);
            sb.append("");
            return sb.toString();
        } catch (Exception unused) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }
        return "";
    }

    /**
     * firstInstallTime is in milliseconds and integer division turns it into whole seconds; for
     * example, 123456 ms gives "123". A missing package gives "0".
     */
    public static String getFirstInstallTime(Context context) {
        if (context == null) {
            return "";
        }
        Context appContext = context.getApplicationContext();
        try {
            return (appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).firstInstallTime / 1000) + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Looks up a public method that takes one int on the manager's runtime class and invokes it
     * with index. There are three outcomes: the result's text, null when the method returns null,
     * and "" when the context is null or reflection fails.
     */
    public static String invokeTelephonyMethod(Context context, String methodName, int index) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> class_ = Class.forName(tm.getClass().getName());
            Method method = class_.getMethod(methodName, Integer.TYPE);
            Object object = method.invoke(tm, index);
            if (object != null) {
                return object.toString();
            }
            return null;
        } catch (Exception e) {
            return "";
        }
    }
}
