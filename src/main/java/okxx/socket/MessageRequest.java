/*
 * Builds the plain text query that SocketClient and SocketManager send over the WebSocket as
 * report and heartbeat messages. It starts with the message type, followed by the base request
 * parameters plus the user id.
 */
package okxx.socket;

import android.text.TextUtils;

import com.obmetro.okgame.out.BOkApplication;

import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.PrefsHelper;
import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public final class MessageRequest extends BaseRequest {
    public final String type;

    public MessageRequest(String type) {
        super(BOkApplication.context);
        this.type = type;
    }

    public String buildQuery() {

        UserInfo order =  OrderManager.getInstance().getCurrentUser();
        String userId = PrefsHelper.getUserId(context);

        // Current user's id takes priority over the value saved in prefs.
        userId = (order == null ? userId : order.getUserId());

        StringBuilder builder = new StringBuilder();
        builder.append("type=");
        builder.append(type);

        RequestParams oParams = super.buildParams();
        oParams.putNotEmpty("userid", userId);

        // Empty values are skipped and values are appended without URL encoding; with type
        // heartbeat and userid 42 the result is type=heartbeat followed by &key=value pairs that
        // include &userid=42.
        for (String key : oParams.keySet()) {
            String value = oParams.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append("&").append(key).append("=").append(value);
            }
        }

        return builder.toString();
    }

    @Override
    public String url() {
        // Not used for HTTP; this request only feeds buildQuery.
        return null;
    }
}
