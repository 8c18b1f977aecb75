/*
 * Builds the playtime check that Poller.checkPlayableDialog sends before polling starts. It
 * carries the same real-name and adult flags as IndexRequest but targets time_new.php.
 */
package okxx.time;

import com.obmetro.okgame.out.BOkApplication;

import okxx.anti.AntiRequest;
import okxx.request.RequestParams;
import sdk.util.AdConfig;

public class TimeRequest extends AntiRequest {

    public final boolean isReal;
    public final boolean isAdult;

    public TimeRequest(boolean isReal, boolean isAdult) {
        this.isReal = isReal;
        this.isAdult = isAdult;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // true is sent as "1" and false as "0".
        params.putNotEmpty("real", isReal ? "1" : "0");
        params.putNotEmpty("adult", isAdult ? "1" : "0");
        return params;
    }

    @Override
    public String url() {
        return AdConfig.getAntiUrl(BOkApplication.context) + "time_new.php";
    }
}
