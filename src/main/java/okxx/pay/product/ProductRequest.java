/*
 * Requests one product's details. The productid parameter is added to the base parameters, and the
 * URL appends the pay product query to commonUrl.
 */
package okxx.pay.product;

import android.app.Activity;

import okxx.okpackageaaaaaa.BaseRequest;
import okxx.request.RequestParams;

public class ProductRequest extends BaseRequest {

    public final String productId;

    public ProductRequest(Activity activity, String productId) {
        super(activity);
        this.productId = productId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.putNotEmpty("productid", productId);
        return params;
    }

    @Override
    public String url() {
        return commonUrl().concat("ct=pay&ac=product");
    }
}
