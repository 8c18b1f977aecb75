/*
 * Builds the user-info request. It adds rid and username to the inherited parameters, taking them
 * from OrderManager's current user when one is set and from PrefsHelper otherwise.
 */
package okxx.usercenter;

import android.app.Activity;

import sdk.util.PrefsHelper;
import sdk.util.OrderManager;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class UserInfoRequest extends BaseRequest {

    public UserInfoRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        okxx.model.UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        String userName = PrefsHelper.getUsername(context);
        // A current user replaces both stored values together, so the id and name always come
        // from the same source.
        if (order != null) {
            userId = order.getUserId();
            userName = order.getUserName();
        }
        params.putNotEmpty("rid", userId);
        params.putNotEmpty("username", userName);
        return params;
    }

    @Override
    public String url() {
        // concat appends the query to commonUrl() exactly as is, so any separator has to come from
        // commonUrl() itself.
        return commonUrl().concat("ct=user&ac=info");
    }
}
