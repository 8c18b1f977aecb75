/*
 * Reports a game role event. The constructor captures the role and its report type, buildParams
 * sends the user id with the role's id, name, level, server and VIP level, and url picks the
 * action from that type.
 */
package okxx.role;

import android.app.Activity;

import okxx.model.RoleInfo;
import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class RoleRequest extends BaseRequest {
    public final RoleInfo roleData;
    public final int actionType;

    public RoleRequest(Activity context, RoleInfo roleData) {
        super(context);
        this.roleData = roleData;
        // roleData must not be null, as it is dereferenced here; the type is read once, so
        // changing it on roleData later does not change the endpoint.
        this.actionType = roleData.getReportType();
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        UserInfo order =  OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);

        // Current user's id first, prefs id as the fallback, as in the other requests.
        params.putNotEmpty("rid", (order == null ? userId : order.getUserId()));
        params.putNotEmpty("roleid", roleData.getRoleId());
        params.putNotEmpty("rolename", roleData.getRoleName());
        params.putNotEmpty("rolelevel", roleData.getLevel());
        params.putNotEmpty("serverid", roleData.getServerId());
        params.putNotEmpty("viplevel", roleData.getVip());

        return params;
    }

    @Override
    public String url() {
        String url = commonUrl();
        /*
        role
        • 创建角色上报
        Ac=create
        • 登录角色上报
        Ac=login
        • 角色升级上报
        ac=level
         */

        if (actionType == 1) {
            // Type 1 maps to create, 2 to login and 3 to level; any other type appends nothing and
            // the URL stays plain commonUrl().
            url = url.concat("ct=role&ac=create");
        } else if (actionType == 2) {
            url = url.concat("ct=role&ac=login");
        } else if (actionType == 3) {
            url = url.concat("ct=role&ac=level");
        }

        return url;
    }
}
