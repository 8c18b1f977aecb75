/*
 * Builds the total-pay query: the common parameters plus rid, the player's id, sent to the common
 * URL with the pay/totalPay action.
 */
package okxx.request;

import android.app.Activity;

import okxx.model.UserInfo;
import okxx.okpackageaaaaaa.BaseRequest;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;

/**
 * Asks the backend for the current user's total paid; it answers "totalpay" in the data.
 */
public class TotalPayRequest extends BaseRequest {

    public TotalPayRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        // The current user from OrderManager wins, and the id kept in preferences is used only
        // when there is none. If the chosen id is empty, rid is left out.
        params.putNotEmpty("rid", order != null ? order.getUserId() : userId);
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=pay&ac=totalPay");
    }
}
