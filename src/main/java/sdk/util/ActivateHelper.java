/*
 * Records and checks a one-time device activation. activateWhenReady waits until OrderManager has
 * init info, then activateDevice compares the decrypted stored flag with the current ad id from
 * AdConfig. Only when they differ does it send an ActivateRequest through RequestManager. On
 * success the ad id and the current time are each AES-encrypted to Base64 and written to two
 * places, an app file and an sd card path, so one surviving copy is enough. getActivateFlag reads
 * the app copy first, falls back to the sd card copy, and rewrites the other location from
 * whichever copy it found.
 */
package sdk.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import okxx.model.ResultCallback;
import okxx.http.RequestManager;
import okxx.activate.ActivateRequest;

public class ActivateHelper {
    /**
     * 激活成功后在本地写入激活的时间信息
     */
    public static void saveActivateTime(Context context) {
        LogUtil.logDebug("OkActivateFlagUtil saveActivateTime is called");
        // The time is stored as the decimal text of epoch milliseconds before it is encrypted.
        String time = String.valueOf(System.currentTimeMillis());
        AesCrypto helper = new AesCrypto();
        String enCodeFlag = helper.encryptToBase64(time);
        // The two writes are attempted independently, so a failed app file write does not stop the
        // sd card write. Neither result is returned to the caller; both are only logged.
        boolean writeSuc = AppFileUtils.writeText(context, StoragePaths.getActivateTimeName(context),
                enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save activate time to app file successfully");
        } else {
            LogUtil.logDebug("save activate time to app file failed");
        }

        writeSuc = FileUtils.writeFile(context, StoragePaths.getActivateTimePath(context), enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save activate time to sd card file successfully");
        } else {
            LogUtil.logDebug("save activate time to sd card file failed");
        }
    }

    public static void saveActivateFlag(Context context) {
        LogUtil.logDebug("OkActivateFlagUtil saveFlag() is called");
        // The stored flag is the ad id itself, so isActivated reports true only while the stored
        // value still equals the current ad id.
        String flag = AdConfig.getAdId(context);
        AesCrypto helper = new AesCrypto();
        String enCodeFlag = helper.encryptToBase64(flag);
        boolean writeSuc = AppFileUtils.writeText(context, StoragePaths.getActivateFlagName(context),
                enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save activate flag to app file successfully");
        } else {
            LogUtil.logDebug("save activate flag to app file failed");
        }

        writeSuc = FileUtils.writeFile(context, StoragePaths.getActivateFlagPath(context), enCodeFlag);
        if (writeSuc) {
            LogUtil.logDebug("save activate flag to sd card file successfully");
        } else {
            LogUtil.logDebug("save activate flag to sd card file failed");
        }
    }

    /**
     * 判断该设备是否已经激活过
     *
     * @return true:已激活过 false:未激活过
     */
    public static boolean isActivated(Context context) {
        String activateFlag = getActivateFlag(context);
        String deviceId = AdConfig.getAdId(context);
        // A null or whitespace-only ad id always gives false, so such a device is never treated as
        // activated and every activateDevice call requests again.
        if (deviceId != null && !"".equals(deviceId.trim().toString())) {
            // Example: if the stored flag decrypts to "abc" and getAdId returns "abc", the result
            // is true; if the ad id later becomes "xyz", the result is false and activation is
            // requested anew. A null flag also compares unequal.
            if (deviceId.equals(activateFlag)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void activateWhenReady(final Context context) {
        // Without init info, activation waits for the OrderManager init listener; activateDevice
        // clears that listener, so one registration triggers at most one activation.
        if (OrderManager.getInstance().getInitInfo() == null) {
            OrderManager.getInstance().setInitListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activateDevice(context);
                }
            });
        } else {
            activateDevice(context);
        }
    }

    public static String getActivateFlag(Context context) {
        LogUtil.logDebug("OkActivateFlagUtil getFlag() is called");
        String deCodeFlag;
        // The app file is tried first. Whichever copy is found is written back to the other
        // location, so a lost copy is restored on the next read.
        String enCodeFlag = AppFileUtils.readText(context, StoragePaths.getActivateFlagName(context));
        if (TextUtils.isEmpty(enCodeFlag)) {
            LogUtil.logError("not get the activate flag form the app file");
            enCodeFlag = FileUtils.readFile(context, StoragePaths.getActivateFlagPath(context));
            if (TextUtils.isEmpty(enCodeFlag)) {
                LogUtil.logError("not get the activate flag from the sd card file");
            } else {
                LogUtil.logDebug("get the activate flag from the sd card file");
                AppFileUtils.writeText(context, StoragePaths.getActivateFlagName(context), enCodeFlag);
            }
        } else {
            LogUtil.logDebug("get the activate flag from the app file");
            FileUtils.writeFile(context, StoragePaths.getActivateFlagPath(context), enCodeFlag);
        }
        // When neither copy exists, the null or empty read result is returned without decrypting,
        // which isActivated treats as not activated.
        if (!TextUtils.isEmpty(enCodeFlag)) {
            AesCrypto helper = new AesCrypto();
            deCodeFlag = helper.decryptFromBase64(enCodeFlag);
        } else {
            deCodeFlag = enCodeFlag;
        }
        return deCodeFlag;
    }

    public static void activateDevice(final Context context) {
        // The pending init listener is cleared first, so a later init does not start a second
        // activation.
        OrderManager.getInstance().setInitListener(null);
        LogUtil.logDebug("ActivateFlagHelper activate() is called");
        // An already activated device sends no request and saves nothing.
        if (isActivated(context)) {
            LogUtil.logDebug("The device was already activated");
        } else {
            LogUtil.logDebug("The device is not activated");
            RequestManager.request(new ActivateRequest(context),
                    new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            LogUtil.logDebug("Activate successfully");
                            // The flag is saved before the time and only on a successful result.
                            // onExtras saves nothing, so the next activateDevice call will request
                            // again.
                            saveActivateFlag(context);
                            saveActivateTime(context);
                        }

                        @Override
                        public void onExtras(Bundle extras) {
                            LogUtil.logDebug("Activate failed:" + extras.toString());
                        }
                    }, false);
        }
    }
}
