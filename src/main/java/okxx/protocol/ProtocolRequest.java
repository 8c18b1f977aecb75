/*
 * Sends the base request parameters unchanged to the shared endpoint, selecting the agreement with
 * ct=info&ac=protocol appended to commonUrl().
 */
package okxx.protocol;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

/**
 * Fetches the user registration agreement shown on the login pages.
 */
public class ProtocolRequest extends BaseRequest {

    public ProtocolRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=info&ac=protocol");
    }
}
