package sdk.util;

import android.content.Context;

import java.io.File;

public class StoragePaths {
    public static String baseDirectory = "android" + File.separator + "data" + File.separator + "okGame" + File.separator;

    public static String getGameKeyName(Context context) {
        String str = AdConfig.getAdId(context);
        return HexDigest.md5HexOfString(AdConfig.getGameId(context) + str);
    }

    public static String getActivateFlagName(Context context) {
        String str = AdConfig.getAdId(context);
        if (str == null || "".equals(str.trim())) {
            str = "okgameactivateflagsavename";
        }
        return HexDigest.md5HexOfString(str);
    }

    public static String getActivateTimeName(Context context) {
        return HexDigest.md5HexOfString("okgameactivatetimesavename");
    }

    public static String getSignatureKeyName(Context context) {
        String did = PrefsHelper.getUserId(context);
        String str = AdConfig.getGameId(context);
        String str2 = AdConfig.getAdId(context);
        return HexDigest.md5HexOfString(String.format("%s%s%s", str, str2, did));
    }

    public static String getDeviceIdFileName() {
        return HexDigest.md5HexOfString("okgamedeviceidsavename");
    }

    public static String getDeviceIdFilePath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append("deviceid");
        sb.append(File.separator);
        sb.append(getDeviceIdFileName());
        return sb.toString();
    }

    public static String getGameKeyPath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append(context.getPackageName());
        sb.append(File.separator);
        sb.append(getGameKeyName(context));
        return sb.toString();
    }

    public static String getSignaturePath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append(context.getPackageName());
        sb.append(File.separator);
        sb.append(getSignatureKeyName(context));
        return sb.toString();
    }

    public static String getActivateFlagPath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append(context.getPackageName());
        sb.append(File.separator);
        sb.append(getActivateFlagName(context));
        return sb.toString();
    }

    public static String getActivateTimePath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append(context.getPackageName());
        sb.append(File.separator);
        sb.append(getActivateTimeName(context));
        return sb.toString();
    }
}
