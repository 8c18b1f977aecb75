/*
 * Builds the file names and relative paths where the SDK keeps its flag files and the device-id
 * copy. Every name is the MD5 hex of a fixed literal or of configuration values from AdConfig and
 * PrefsHelper, so the same inputs always map to the same file. Flag paths are grouped under the
 * base directory by package name.
 */
package sdk.util;

import android.content.Context;

import java.io.File;

public class StoragePaths {
    /**
     * A relative path with no storage root; this class never resolves it against a root.
     */
    public static String baseDirectory = "android" + File.separator + "data" + File.separator + "okGame" + File.separator;

    /**
     * String concatenation turns a null game id or ad id into the text "null", so missing values
     * still hash to a stable name.
     */
    public static String getLoginFlagName(Context context) {
        String adId = AdConfig.getAdId(context);
        return HexDigest.md5HexOfString(AdConfig.getGameId(context) + adId);
    }

    public static String getActivateFlagName(Context context) {
        String adId = AdConfig.getAdId(context);
        // A null or blank ad id falls back to a fixed literal, so the activation flag still has a
        // stable name.
        if (adId == null || "".equals(adId.trim())) {
            adId = "okgameactivateflagsavename";
        }
        return HexDigest.md5HexOfString(adId);
    }

    public static String getActivateTimeName(Context context) {
        return HexDigest.md5HexOfString("okgameactivatetimesavename");
    }

    /**
     * The name changes with the user id, so each user gets a separate register-report flag. Like
     * concatenation, %s renders null as "null".
     */
    public static String getRegisterReportFlagName(Context context) {
        String userId = PrefsHelper.getUserId(context);
        String gameId = AdConfig.getGameId(context);
        String adId = AdConfig.getAdId(context);
        return HexDigest.md5HexOfString(String.format("%s%s%s", gameId, adId, userId));
    }

    public static String getDeviceIdFileName() {
        return HexDigest.md5HexOfString("okgamedeviceidsavename");
    }

    /**
     * Unlike the flag paths, this one has no package-name segment, so every app that uses this
     * base directory resolves to the same device-id file.
     */
    public static String getDeviceIdFilePath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append("deviceid");
        sb.append(File.separator);
        sb.append(getDeviceIdFileName());
        return sb.toString();
    }

    public static String getLoginFlagPath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append(context.getPackageName());
        sb.append(File.separator);
        sb.append(getLoginFlagName(context));
        return sb.toString();
    }

    public static String getRegisterReportFlagPath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseDirectory);
        sb.append(context.getPackageName());
        sb.append(File.separator);
        sb.append(getRegisterReportFlagName(context));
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
