/*
 * Builds the parameters for the rebate init call. It adds the current user's id, the role's server
 * and role fields, and the token (as hid) to the base parameters from BaseRequest. The URL appends
 * the rebate init query to rebateUrl. Each value goes through putNotEmpty.
 */
package okxx.fragment;

import android.app.Activity;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.OrderManager;

public class RebateInitRequest extends BaseRequest {


    public RebateInitRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // Unlike the other requests there is no fallback here: getCurrentUser() and getRole()
        // must both be non-null or building params throws.
        params.putNotEmpty("rid", OrderManager.getInstance().getCurrentUser().getUserId());
        OkRoleEntity role = OrderManager.getInstance().getRole();
        params.putNotEmpty("serverid", role.getServerId());
        params.putNotEmpty("servername", role.getServerName());
        params.putNotEmpty("roleid", role.getRoleId());
        params.putNotEmpty("rolename", role.getRoleName());
        params.putNotEmpty("rolelevel", role.getRoleLevel());
        params.putNotEmpty("hid", OrderManager.getInstance().getToken());
        return params;
    }

    @Override
    public String url() {
        // rebateUrl is expected to end where a query pair can follow, since "ct=rebate&ac=init" is
        // appended with no separator.
        return rebateUrl().concat("ct=rebate&ac=init");
    }
}
