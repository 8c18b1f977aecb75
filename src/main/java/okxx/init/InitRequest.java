/*
 * Request for the system init action; it sends only the base parameters and differs from the base
 * request only in its url.
 */
package okxx.init;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class InitRequest extends BaseRequest {

    public InitRequest(Activity context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        return super.buildParams();
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=system&ac=init");
    }
}
