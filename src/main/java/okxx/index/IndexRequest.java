/*
 * Builds the poll request that Poller.poll sends on each timer tick. It adds the real-name and
 * adult flags to the inherited parameters and targets index_new.php under AdConfig.getAntiUrl.
 */
package okxx.index;

import com.obmetro.okgame.out.BOkApplication;

import okxx.anti.AntiRequest;
import okxx.request.RequestParams;
import sdk.util.AdConfig;

public class IndexRequest extends AntiRequest {

    public final boolean isReal;
    public final boolean isAdult;

    public IndexRequest(boolean isReal, boolean isAdult) {
        this.isReal = isReal;
        this.isAdult = isAdult;
    }

    @Override
    public String buildPostBody() {
        return super.buildPostBody();
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // Each flag goes out as "1" or "0", the same encoding TimeRequest uses.
        params.putNotEmpty("real", isReal ? "1" : "0");
        params.putNotEmpty("adult", isAdult ? "1" : "0");
        return params;
    }

    @Override
    public String url() {
        return AdConfig.getAntiUrl(BOkApplication.context) + "index_new.php";
    }
}
