/*
 * Gson response model for the rebate parameters call, adding a rebate status string and an hid
 * string to the fields inherited from ApiResponse.
 */
package okxx.rebateparams;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

/**
 * 返利参数
 */
public class RebateInfo extends ApiResponse {
    @SerializedName("rebatestatus")
    public String rebateStatus;

    @SerializedName("hid")
    public String hid;

    public String getRebateStatus() {
        return rebateStatus;
    }

    public String getHid() {
        return hid;
    }
}
