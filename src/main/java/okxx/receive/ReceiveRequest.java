/*
 * Builds the rebate service's receive call for one mission, identified by the constructor's
 * confId. buildParams adds the player id, the role details when a role is set, the token and
 * confid. url appends the receive action to rebateUrl.
 */
package okxx.receive;

import android.app.Activity;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ReceiveRequest extends BaseRequest {
    /**
     * Sent under confid and set once, so each mission claimed needs a new request.
     */
    public final String confId;

    public ReceiveRequest(Activity context, String confId) {
        super(context);
        this.confId = confId;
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
        builder.putNotEmpty("confid", confId);
        return builder;
    }

    @Override
    public String url() {
        // Joined to rebateUrl with no separator, so that base must end ready for a query.
        return rebateUrl().concat("ct=rebate&ac=receive");
    }
}
