/*
 * Builds the rebate service's show call for one type id. buildParams adds the player id, the
 * role's server and character fields when a role is set, the token and typeid. url appends the
 * show action to rebateUrl.
 */
package rebate.show;

import android.app.Activity;

import com.obmetro.sdk.entity.OkRoleEntity;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ShowRequest extends BaseRequest {
    public final String typeId;

    public ShowRequest(Activity activity, String typeId) {
        super(activity);
        this.typeId = typeId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams builder = super.buildParams();

        // without a current user the stored user id is sent
        UserInfo user = OrderManager.getInstance().getCurrentUser();
        // Read even when a current user exists, but used only when getCurrentUser returns null.
        String userId = PrefsHelper.getUserId(context);
        builder.putNotEmpty("rid", user != null ? user.getUserId() : userId);

        OkRoleEntity role = OrderManager.getInstance().getRole();
        if (role != null) {
            builder.putNotEmpty("serverid", role.getServerId());
            builder.putNotEmpty("servername", role.getServerName());
            builder.putNotEmpty("roleid", role.getRoleId());
            builder.putNotEmpty("rolename", role.getRoleName());
            builder.putNotEmpty("rolelevel", role.getRoleLevel());
        }

        builder.putNotEmpty("hid", OrderManager.getInstance().getToken());
        builder.putNotEmpty("typeid", typeId);
        return builder;
    }

    @Override
    public String url() {
        // Appended to rebateUrl with no separator, as in the other rebate calls.
        return rebateUrl().concat("ct=rebate&ac=show");
    }
}
