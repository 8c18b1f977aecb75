/*
 * Sends a crash report: the constructor's message is added under "message" to the base parameters,
 * and url targets the system crash action.
 */
package okxx.crash;

import android.content.Context;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class CrashRequest extends BaseRequest {

    public final String message;

    public CrashRequest(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams requestParams = super.buildParams();
        // This uses put rather than the putNotEmpty used by the other requests, so the key is
        // added whatever the message holds.
        requestParams.put("message", message);
        return requestParams;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=system&ac=crash");
    }
}
