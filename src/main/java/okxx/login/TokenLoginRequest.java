/*
 * Builds the token-login request, which carries the stored user name and token on top of the base
 * request's parameters.
 */
package okxx.login;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class TokenLoginRequest extends BaseRequest {

    public final String username;
    public final String token;

    public TokenLoginRequest(
            Activity activity,
            String username,
            String token
    ){
        super(activity);
        this.username = username;
        this.token = token;
    }

    @Override
    public String url() {
        // Appends the tokenLogin query to the common base address.
        return commonUrl().concat("ct=user&ac=tokenLogin");
    }

    @Override
    public RequestParams buildParams() {
        // Starts from the base parameters, then adds username and token.
        RequestParams params = super.buildParams();
        params.putNotEmpty("username", username);
        params.putNotEmpty("token", token);
        return params;
    }
}
