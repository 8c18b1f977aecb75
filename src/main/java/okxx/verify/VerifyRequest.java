package okxx.verify;

import android.content.Context;

import sdk.util.PrefsHelper;
import sdk.util.OrderManager;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import okxx.model.UserInfo;

public class VerifyRequest extends BaseRequest {

    public VerifyRequest(Context context) {
        super(context);
    }

    @Override
    public String buildPostBody() {
        return super.buildPostBody();
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        // The current user's id wins; the id stored in prefs is sent only when no user is
        // set.
        params.putNotEmpty("rid", order != null ? order.getUserId() : userId);
        return params;
    }

    @Override
    public String url() {
        // The action query is appended with no separator, so the prefix from commonUrl() has to
        // supply one.
        return commonUrl().concat("ct=user&ac=onlineVerify");
    }
}
