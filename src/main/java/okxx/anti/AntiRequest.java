/*
 * Base for requests whose body is a JSON object built from only the user id and verify value, sent
 * with the custom POST_ANTI method and logged before it is returned.
 */
package okxx.anti;

import sdk.util.LogUtil;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import okxx.model.UserInfo;

import org.json.JSONObject;

public abstract class AntiRequest extends BaseRequest {

    /**
     * Passes null to the base constructor, so no context is supplied to the base request.
     */
    public AntiRequest() {
        super(null);
    }

    @Override
    public String buildPostBody() {
        String postBody = new JSONObject(buildParams()).toString();
        LogUtil.logDebug("anti-rawRequest : " + postBody);
        return postBody;
    }

    /**
     * The user id is read each time buildParams runs, so the current user at send time decides
     * rid.
     */
    @Override
    public RequestParams buildParams() {
        // Starts from empty parameters instead of super.buildParams(), so only rid and verify are
        // sent; verify carries the value Poller.loadVerify stored.
        RequestParams params = new RequestParams();
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        if (order != null) {
            userId = order.getUserId();
        }
        params.putNotEmpty("rid", userId);
        params.putNotEmpty("verify", OrderManager.getInstance().getVerify());
        return params;
    }

    @Override
    public String method() {
        return "POST_ANTI";
    }
}
