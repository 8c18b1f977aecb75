/*
 * Request for the game-extends action that sends only the base parameters unchanged; it differs
 * from the base request only in its url.
 */
package okxx.gameextends;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class GameExtendsRequest extends BaseRequest {
    public GameExtendsRequest(Activity context) {
        super(context);
    }

    @Override
    public RequestParams buildParams() {
        return super.buildParams();
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=system&ac=gameExtends");
    }
}
