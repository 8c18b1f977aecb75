/*
 * Requests SDK content from the info/sdkContent endpoint under commonUrl(), with only the
 * parameters the base class builds, since buildParams returns them unchanged.
 */
package okxx.sdkcontent;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class SdkContentRequest extends BaseRequest {


    public SdkContentRequest(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=info&ac=sdkContent");
    }
}
