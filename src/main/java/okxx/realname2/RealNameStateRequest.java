package okxx.realname2;

import android.app.Activity;

import okxx.model.UserInfo;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;

/**
 * Asks for the real-name state of the current role; rid uses the current user's id when a
 * user exists, otherwise the stored user id.
 */
public class RealNameStateRequest extends BaseRequest {

    public RealNameStateRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        //添加当前角色id
        params.putNotEmpty("rid", order != null ? order.getUserId() : userId);
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=realNameState");
    }
}
