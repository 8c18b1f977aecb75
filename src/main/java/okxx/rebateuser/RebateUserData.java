/*
 * Gson response for the rebate user call, carrying two integer fields, mobile and aliuser, plus
 * the current and total money as strings, so they keep whatever formatting the server sent.
 */
package okxx.rebateuser;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class RebateUserData extends ApiResponse {
    @SerializedName("mobile")
    public int mobile;

    @SerializedName("aliuser")
    public int aliUser;

    @SerializedName("money")
    public String money;

    @SerializedName("totalmoney")
    public String totalMoney;

    public int getMobile() {
        return mobile;
    }

    public int getAliUser() {
        return aliUser;
    }

    public String getMoney() {
        return money;
    }

    public String getTotalMoney() {
        return totalMoney;
    }
}
