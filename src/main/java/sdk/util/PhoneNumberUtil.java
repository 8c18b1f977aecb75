/*
 * Accepts exactly eleven digits starting with 1, for example "13800000000". Null or empty input
 * gives false.
 */
package sdk.util;

import android.text.TextUtils;

public class PhoneNumberUtil {

    public static boolean isValidPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String regex = "[1]\\d{10}";
        return number.matches(regex);
    }
}
