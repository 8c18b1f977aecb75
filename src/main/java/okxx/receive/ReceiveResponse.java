/*
 * Holds what Gson reads from the receive reply: totalmoney into totalMoney and money into
 * rebateBalance, both kept as strings.
 */
package okxx.receive;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class ReceiveResponse extends ApiResponse {

    @SerializedName("totalmoney")
    public String totalMoney;

    @SerializedName("money")
    public String rebateBalance;

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getRebateBalance() {
        return rebateBalance;
    }
}
