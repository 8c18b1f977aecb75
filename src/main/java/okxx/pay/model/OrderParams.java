/*
 * Gson model of the order-creation reply. PayWebFragment uses cno as the order id, loads url in
 * its WebView, and stores price and paytype locally.
 */
package okxx.pay.model;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class OrderParams extends ApiResponse {

    @SerializedName("paytype")
    public String payType;
    @SerializedName("cno")
    public String cno;
    @SerializedName("price")
    public String price;
    @SerializedName("url")
    public String url;

    public String getPayType() {
        return payType;
    }

    public String getCno() {
        return cno;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
