/*
 * Requests the game rebate parameters; it keeps the inherited parameter building and only supplies
 * the endpoint, appending the info/rebateParams query to commonUrl().
 */
package okxx.rebateparams;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;

/**
 * 获取游戏返利参数
 */
public class RebateParamsRequest extends BaseRequest {
    public RebateParamsRequest(Activity context) {
        super(context);
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=info&ac=rebateParams");
    }
}
