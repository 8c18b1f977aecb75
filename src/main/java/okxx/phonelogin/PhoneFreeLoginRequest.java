/*
 * Phone login request: it adds the trimmed phone number and verification code to the base
 * parameters and points at the common URL with the free-login action.
 */
package okxx.phonelogin;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class PhoneFreeLoginRequest extends BaseRequest {
    public final String phone;
    public final String verifyCode;

    public PhoneFreeLoginRequest(Activity activity, String phone, String verifyCode) {
        super(activity);
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // Both values must be non-null, because trim runs before putNotEmpty.
        params.putNotEmpty("phone", phone.trim());
        params.putNotEmpty("verify", verifyCode.trim());
        return params;
    }

    @Override
    public String url() {
        // Compared with AccountLoginRequest, only the action differs: freeLogin instead of login.
        return commonUrl().concat("ct=user&ac=freeLogin");
    }
}
