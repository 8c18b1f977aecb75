/*
 * Submits a real-name verification. It adds rid, cname and idcard to the base parameters, and the
 * URL appends the user realName query to commonUrl. Empty values are passed through putNotEmpty
 * like any other.
 */
package okxx.realname2;

import android.app.Activity;

import okxx.model.UserInfo;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;

public class RealNameRequest extends BaseRequest {

    public final String realName;
    public final String idCard;

    public RealNameRequest(Activity activity, String realName, String idCard) {
        super(activity);
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        //添加当前角色id
        params.putNotEmpty("rid", order != null ? order.getUserId() : userId);
        params.putNotEmpty("cname", realName);
        params.putNotEmpty("idcard", idCard);
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=user&ac=realName");
    }
}
