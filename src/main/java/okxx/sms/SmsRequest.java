/*
 * Asks the server to send an SMS: the phone number and type given at construction are added to the
 * base parameters and sent to the sms/send endpoint.
 */
package okxx.sms;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class SmsRequest extends BaseRequest {
    public final String phone;
    public final String type;

    public SmsRequest(Activity context, String phone, String type) {
        super(context);
        this.phone = phone;
        this.type = type;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // Both values are fixed at construction, so each phone or type needs a new request.
        params.putNotEmpty("phone", phone);
        params.putNotEmpty("type", type);

        return params;
    }

    @Override
    public String url() {
        return  commonUrl().concat("ct=sms&ac=send");
    }
}
