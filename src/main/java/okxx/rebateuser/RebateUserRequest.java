/*
 * Builds the rebate user info request: on top of the base parameters it sends the user id, the
 * current role when one is known, and the OrderManager token as hid. The endpoint is built on
 * rebateUrl() rather than commonUrl(), unlike the other requests here.
 */
package okxx.rebateuser;

import android.app.Activity;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

/**
 * 获取返利用户信息
 */
public class RebateUserRequest extends BaseRequest {


    public RebateUserRequest(Activity context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);

        // The id of OrderManager's current user wins; the id saved in prefs is used only when no
        // current user is set.
        params.putNotEmpty("rid", (order == null ? userId : order.getUserId()));

        OkRoleEntity role =  OrderManager.getInstance().getRole();
        // Without a role, none of the five role fields is added to the request.
        if (role != null) {
            params.putNotEmpty("serverid", role.getServerId());
            params.putNotEmpty("servername", role.getServerName());
            params.putNotEmpty("roleid", role.getRoleId());
            params.putNotEmpty("rolename", role.getRoleName());
            params.putNotEmpty("rolelevel", role.getRoleLevel());
        }

        params.putNotEmpty("hid",  OrderManager.getInstance().getToken());

        return params;
    }

    @Override
    public String url() {
        return rebateUrl().concat("ct=rebate&ac=user");
    }
}
