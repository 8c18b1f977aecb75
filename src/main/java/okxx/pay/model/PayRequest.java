/*
 * Builds the order-creation request. It starts from the base parameters, adds the user id and,
 * when a PayInfo is given, the product, channel, game order and role fields. It targets the
 * pay/order query on the common URL. PayWebFragment sends it after the page picks a channel.
 */
package okxx.pay.model;

import android.app.Activity;

import okxx.model.PayInfo;
import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class PayRequest extends BaseRequest {

    public final PayInfo payInfo;

    public PayRequest(Activity activity, PayInfo payInfo) {
        super(activity);
        this.payInfo = payInfo;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        UserInfo currentUser = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        // The current user from OrderManager wins; the id saved in preferences is used only when
        // no current user is set.
        params.putNotEmpty("rid", currentUser != null ? currentUser.getUserId() : userId);

        // A null PayInfo still yields a request carrying the base parameters and rid.
        if (payInfo != null) {
            params.putNotEmpty("productid", payInfo.getProductId());
            params.putNotEmpty("paytype", payInfo.getChannel());
            params.putNotEmpty("gamecno", payInfo.getOrderId());
            params.putNotEmpty("roleid", payInfo.getRoleId());
            params.putNotEmpty("rolename", payInfo.getRoleName());
            params.putNotEmpty("rolelevel", payInfo.getLevel());
            params.putNotEmpty("serverid", payInfo.getServerId());
            params.putNotEmpty("servername", payInfo.getServerName());
            params.putNotEmpty("extradata", payInfo.getExtraData());
        }

        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=pay&ac=order");
    }
}
