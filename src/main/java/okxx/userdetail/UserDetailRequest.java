package okxx.userdetail;

import android.app.Activity;

import okxx.model.UserInfo;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;

public class UserDetailRequest extends BaseRequest {

    public UserDetailRequest(Activity context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams requestParams = super.buildParams();

        UserInfo loginResult = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);

        // Same id choice as the password change: the current user's id if one exists,
        // otherwise the stored id.
        requestParams.putNotEmpty("rid", loginResult != null ? loginResult.getUserId() : userId);
        return requestParams;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=detail");
    }
}
