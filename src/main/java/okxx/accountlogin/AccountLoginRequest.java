/*
 * Account login request: it adds the trimmed username and password to the base parameters and
 * points at the common URL with the user login action.
 */
package okxx.accountlogin;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class AccountLoginRequest extends BaseRequest {
    public final String username;
    public final String password;
    public AccountLoginRequest(Activity activity, String account , String pwd) {
        super(activity);
        username = account;
        password = pwd;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        // Both strings must be non-null, because trim is called on each before it is added.
        params.putNotEmpty("username", username.trim());
        params.putNotEmpty("password", password.trim());
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=login");
    }
}
