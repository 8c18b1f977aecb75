/*
 * Request for the force-update action that sends only the base parameters unchanged; it differs
 * from the base request only in its url.
 */
package okxx.forceupdate;

import android.content.Context;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ForceUpdateRequest extends BaseRequest {
    public ForceUpdateRequest(Context context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        return super.buildParams();
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=info&ac=forceUpdate");
    }
}
