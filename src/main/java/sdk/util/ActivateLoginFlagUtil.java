/*
 * Persists two encrypted marker strings: a login flag built from the game id plus the ad id, and a
 * register report flag built from the game id, the ad id and the user id from PrefsHelper. Each
 * save AES-encrypts the string to Base64 and writes it to an app file and to an sd card path. Each
 * getter reads the app copy first, falls back to the sd card copy, and copies the found value to
 * the other location. It then returns the decrypted concatenation. Login and register report flags
 * use separate file names, so they never overwrite each other.
 */
package sdk.util;

import android.content.Context;
import android.text.TextUtils;

public class ActivateLoginFlagUtil {
    public static void saveLoginFlag(Context context) {
        LogUtil.logDebug("OkActivateLoginFlagUtil saveFlag() is called");
        AesCrypto helper = new AesCrypto();
        // Plain concatenation with no separator: game id "g1" and ad id "a2" give "g1a2". A null
        // part appears as the text "null".
        String flag = AdConfig.getGameId(context) + AdConfig.getAdId(context);
        String enCodeFlag = helper.encryptToBase64(flag);
        // The two writes are independent, and their outcome is only logged, never returned.
        boolean writeSuc = AppFileUtils.writeText(context, StoragePaths.getLoginFlagName(context),
                enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save activate login flag to app file successfully");
        } else {
            LogUtil.logDebug("save activate login flag to app file failed");
        }

        writeSuc = FileUtils.writeFile(context, StoragePaths.getLoginFlagPath(context), enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save activate login flag to sd card file successfully");
        } else {
            LogUtil.logDebug("save activate login flag to sd card file failed");
        }
    }

    public static String getLoginFlag(Context context) {
        LogUtil.logDebug("OkActivateLoginFlagUtil getFlag() is called");
        String deCodeFlag;
        String enCodeFlag = AppFileUtils.readText(context, StoragePaths.getLoginFlagName(context));
        // A missing app copy is restored from the sd card copy; a present app copy is written over
        // the sd card copy. Both locations therefore converge on one value.
        if (TextUtils.isEmpty(enCodeFlag)) {
            LogUtil.logError("not get the activate login flag form the app file");
            enCodeFlag = FileUtils.readFile(context, StoragePaths.getLoginFlagPath(context));
            if (TextUtils.isEmpty(enCodeFlag)) {
                LogUtil.logError("not get the activate login flag from the sd card file");
            } else {
                LogUtil.logDebug("get the activate login flag from the sd card file");
                AppFileUtils.writeText(context, StoragePaths.getLoginFlagName(context), enCodeFlag);
            }
        } else {
            LogUtil.logDebug("get the activate login flag from the app file");
            FileUtils.writeFile(context, StoragePaths.getLoginFlagPath(context), enCodeFlag);
        }
        // With no copy in either place, the null or empty read result is returned as-is without
        // decrypting.
        if (!TextUtils.isEmpty(enCodeFlag)) {
            AesCrypto helper = new AesCrypto();
            deCodeFlag = helper.decryptFromBase64(enCodeFlag);
        } else {
            deCodeFlag = enCodeFlag;
        }
        return deCodeFlag;
    }

    public static String getRegisterReportFlag(Context context) {
        LogUtil.logDebug("OkActivateLoginFlagUtil getRegisterReportFlag() is called");
        String deCodeFlag;
        // Same fallback and mirror-back order as getLoginFlag, but using the register report file
        // name and path.
        String enCodeFlag = AppFileUtils.readText(context, StoragePaths.getRegisterReportFlagName(context));
        if (TextUtils.isEmpty(enCodeFlag)) {
            LogUtil.logError("not get the register report flag form the app file");
            enCodeFlag = FileUtils.readFile(context, StoragePaths.getRegisterReportFlagPath(context));
            if (TextUtils.isEmpty(enCodeFlag)) {
                LogUtil.logError("not get the register report flag from the sd card file");
            } else {
                LogUtil.logDebug("get the register report flag from the sd card file");
                AppFileUtils.writeText(context, StoragePaths.getRegisterReportFlagName(context), enCodeFlag);
            }
        } else {
            LogUtil.logDebug("get the register report flag from the app file");
            FileUtils.writeFile(context, StoragePaths.getRegisterReportFlagPath(context), enCodeFlag);
        }
        if (!TextUtils.isEmpty(enCodeFlag)) {
            AesCrypto helper = new AesCrypto();
            deCodeFlag = helper.decryptFromBase64(enCodeFlag);
        } else {
            deCodeFlag = enCodeFlag;
        }
        return deCodeFlag;
    }

    public static void saveRegisterReportFlag(Context context) {
        LogUtil.logDebug("OkActivateLoginFlagUtil saveRegisterReportFlag() is called");
        String userId = PrefsHelper.getUserId(context);
        // With %s, the game id "g1", ad id "a2" and user id "u3" give "g1a2u3". A null user id is
        // rendered as "null".
        String flag = String.format("%s%s%s", AdConfig.getGameId(context),
                AdConfig.getAdId(context), userId);
        AesCrypto helper = new AesCrypto();
        String enCodeFlag = helper.encryptToBase64(flag);
        // As with the login flag, both writes are attempted regardless of each other, and failures
        // are only logged.
        boolean writeSuc = AppFileUtils.writeText(context, StoragePaths.getRegisterReportFlagName(context),
                enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save register report flag to app file successfully");
        } else {
            LogUtil.logDebug("save register report flag to app file failed");
        }

        writeSuc = FileUtils.writeFile(context, StoragePaths.getRegisterReportFlagPath(context), enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save register report flag to sd card file successfully");
        } else {
            LogUtil.logDebug("save register report flag to sd card file failed");
        }
    }
}
