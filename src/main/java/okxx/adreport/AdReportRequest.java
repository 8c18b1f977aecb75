/*
 * Builds an ad-event report. The constructor maps the event type code to a readable event name,
 * and buildParams adds the user id, ad type, event type and a formatted summary string to the base
 * parameters.
 */
package okxx.adreport;

import android.content.Context;

import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;
import okxx.model.UserInfo;

public class AdReportRequest extends BaseRequest {

    /**
     * Keeps this default placeholder when eventType is anything other than "0", "1" or "2",
     * including null.
     */
    public String eventName = "未知";
    public final String adType;
    public final String eventType;
    public final String extraInfo;

    public AdReportRequest(Context context, String adType, String eventType, String extraInfo) {
        super(context);
        this.adType = adType;
        this.eventType = eventType;
        this.extraInfo = extraInfo;
        if ("0".equals(eventType)) {
            eventName = "激活事件";
        } else if ("1".equals(eventType)) {
            eventName = "注册事件";
        } else if ("2".equals(eventType)) {
            eventName = "付费事件";
        }
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        UserInfo order = OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);
        if (order != null) {
            userId = order.getUserId();
        }
        params.putNotEmpty("rid", userId);
        params.put("adtype", adType);
        params.put("eventtype", eventType);
        // The summary joins the event name, a fixed SDK version label, the user id, brand, OS
        // version and the caller's extra text; a null extraInfo is printed as "null".
        params.put("extend", String.format("%s: SDK版本：%s, userId=%s, 手机型号=%s, 手机系统版本=%s, %s", eventName, "v4.5", userId, brand(), osVersion(), extraInfo));
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=system&ac=adReport");
    }
}
