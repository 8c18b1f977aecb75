/*
 * Describes the activation request, which keeps the base parameters as they are and appends the
 * system activate action to the common base URL.
 */
package okxx.activate;

import android.content.Context;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ActivateRequest extends BaseRequest {

    public ActivateRequest(Context context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        return super.buildParams();
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=system&ac=activate");
    }
}
