/*
 * Sends a registration report to the user/registerReport endpoint under commonUrl(), with only the
 * parameters the base class builds, since buildParams returns them unchanged.
 */
package okxx.register;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class RegisterReportRequest extends BaseRequest {
    public RegisterReportRequest(Activity context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=registerReport");
    }
}
