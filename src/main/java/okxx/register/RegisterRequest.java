/*
 * Builds the register call: the common parameters from BaseRequest plus the trimmed name and
 * password, sent to the common URL with the user/register action.
 */
package okxx.register;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

/**
 * Registers a new account with the given name and password; the answer is the logged-in user.
 */
public class RegisterRequest extends BaseRequest {
    public final String username;
    public final String password;

    public RegisterRequest(Activity activity, String username, String password) {
        super(activity);
        this.username = username;
        this.password = password;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        // trim() runs before the empty check, so a name of only spaces is left out of the map,
        // while a null name throws here.
        params.putNotEmpty("username", username.trim());
        params.putNotEmpty("password", password.trim());
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=register");
    }
}
