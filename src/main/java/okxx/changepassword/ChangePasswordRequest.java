/*
 * Builds the password-change request: the constructor keeps the phone, the new password typed
 * twice and the verification code; buildParams adds them and a user id to the base parameters; url
 * appends the edit-password action to the shared address.
 */
package okxx.changepassword;

import android.app.Activity;

import okxx.model.UserInfo;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;

public class ChangePasswordRequest extends BaseRequest {

    public final String phone;
    public final String password;
    public final String repassword;
    public final String verify;

    public ChangePasswordRequest(Activity context, String phone, String password, String repassword, String verify) {
        super(context);
        this.phone = phone;
        this.password = password;
        this.repassword = repassword;
        this.verify = verify;
    }

    @Override
    public RequestParams buildParams() {
        // Starts from the base class's parameters, so the keys added here extend the common ones
        // rather than replace them.
        RequestParams requestParams = super.buildParams();

        UserInfo loginResult = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);

        // The current user's id takes priority; the id stored in preferences is sent only
        // when no user exists.
        requestParams.putNotEmpty("rid", loginResult != null ? loginResult.getUserId() : userId);
        requestParams.putNotEmpty("phone", phone);
        requestParams.putNotEmpty("password", password);
        requestParams.putNotEmpty("repassword", repassword);
        requestParams.putNotEmpty("verify", verify);
        return requestParams;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=editPassword");
    }
}
