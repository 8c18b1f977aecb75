package okxx.pay.status;

import android.content.Context;

import okxx.model.UserInfo;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import sdk.util.PrefsHelper;
import sdk.util.OrderManager;

public class PayStatusRequest extends BaseRequest {

    public final String orderNo;

    public PayStatusRequest(Context context, String orderNo) {
        super(context);
        this.orderNo = orderNo;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        // rid prefers the current user's id and falls back to the stored user id only when
        // no user is set; cno carries this request's order number.
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        params.putNotEmpty("rid", order != null ? order.getUserId() : userId);
        params.putNotEmpty("cno", orderNo);
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=pay&ac=status");
    }
}
