/*
 * Carries the money field that Gson reads from the exchange reply, alongside the ApiResponse
 * fields.
 */
package okxx.exchange;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class ExchangeResponse extends ApiResponse {
    @SerializedName("money")
    public String money;

    public String getMoney() {
        return money;
    }
}
