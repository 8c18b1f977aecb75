/*
 * Describes the activation-login request: it sends the base parameters unchanged and targets the
 * common base URL with the system activateLogin action appended.
 */
package okxx.activate;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ActivateLoginRequest extends BaseRequest {

    public ActivateLoginRequest(Activity activity) {
        super(activity);
    }


    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=system&ac=activateLogin");
    }
}
