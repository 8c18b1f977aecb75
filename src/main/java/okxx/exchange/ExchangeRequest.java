/*
 * Builds the rebate service's exchange call for one chosen amount. buildParams adds the player id,
 * the role details when a role is set, the token, and the constructor's amount. url appends the
 * exchange action to rebateUrl.
 */
package okxx.exchange;

import android.app.Activity;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ExchangeRequest extends BaseRequest {
    /**
     * Fixed at construction and sent unchanged under amount, so each exchange needs its own
     * request.
     */
    public final String amount;

    public ExchangeRequest(Activity context, String amount) {
        super(context);
        this.amount = amount;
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
        builder.putNotEmpty("amount", amount);
        return builder;
    }

    @Override
    public String url() {
        // Joined to rebateUrl with no separator, so that base must end ready for a query.
        return rebateUrl().concat("ct=rebate&ac=exchange");
    }
}
