/*
 * Product query response read with Gson. SerializedName maps the lowercase JSON keys productid,
 * productname, price and param onto these fields, and all four, price included, are kept as
 * strings.
 */
package okxx.pay.product;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class ProductResponse extends ApiResponse {

    @SerializedName("productid")
    public String productId;
    @SerializedName("productname")
    public String productName;
    @SerializedName("price")
    public String price;
    @SerializedName("param")
    public String param;

    public String getPrice() {
        return price;
    }

    public String getParam() {
        return param;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }
}
