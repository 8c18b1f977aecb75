/*
 * Builds the parameters and address for the rebate service's aliAuth action. buildParams adds
 * three things to the base parameters: the player id, the role's server and character fields when
 * a role is set, and the OrderManager token. url appends the action query to rebateUrl.
 */
package okxx.aliauth;

import android.app.Activity;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class AliAuthRequest extends BaseRequest {

    public AliAuthRequest(Activity context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams builder = super.buildParams();

        // without a current user the stored user id is sent
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        // Read even when a current user exists, but used only when getCurrentUser returns null.
        String userId = PrefsHelper.getUserId(context);
        builder.putNotEmpty("rid", order != null ? order.getUserId() : userId);

        OkRoleEntity role = OrderManager.getInstance().getRole();
        if (role != null) {
            builder.putNotEmpty("serverid", role.getServerId());
            builder.putNotEmpty("servername", role.getServerName());
            builder.putNotEmpty("roleid", role.getRoleId());
            builder.putNotEmpty("rolename", role.getRoleName());
            builder.putNotEmpty("rolelevel", role.getRoleLevel());
        }

        builder.putNotEmpty("hid", OrderManager.getInstance().getToken());
        return builder;
    }

    @Override
    public String url() {
        // The query is joined with no separator, so rebateUrl has to end ready for a query to
        // follow.
        return rebateUrl().concat("ct=rebate&ac=aliAuth");
    }
}
