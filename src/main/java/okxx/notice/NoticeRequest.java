/*
 * Notice request: sends the base parameters unchanged and targets the common URL with the
 * info/notice query appended.
 */
package okxx.notice;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class NoticeRequest extends BaseRequest {

    public NoticeRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        return super.buildParams();
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=info&ac=notice");
    }
}
