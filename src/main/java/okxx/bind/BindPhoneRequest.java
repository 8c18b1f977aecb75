/*
 * Builds the phone-binding request: the base parameters plus the user id, phone number and
 * verification code, sent to the common base URL with the user bind action appended.
 */
package okxx.bind;

import android.app.Activity;

import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import okxx.model.UserInfo;

public class BindPhoneRequest extends BaseRequest {

    public final String phone;
    public final String verifyCode;

    public BindPhoneRequest(Activity activity, String phone, String verifyCode) {
        super(activity);
        this.phone = phone;
        this.verifyCode = verifyCode;
    }


    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // Reads the current user each time buildParams runs, not at construction, so the id
        // reflects the user at send time.
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        // The current user's id wins; the stored id is only the fallback when no user
        // exists.
        if (order != null) {
            userId = order.getUserId();
        }
        params.putNotEmpty("rid", userId);
        params.putNotEmpty("phone", phone);
        // The verification code travels under the key verify.
        params.putNotEmpty("verify", verifyCode);
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=bind");
    }
}
