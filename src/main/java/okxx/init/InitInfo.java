/*
 * Init response model: Gson fills the init status, its message, the anti-addiction flag and an H5
 * login link from their JSON keys, all kept as strings, alongside the fields of ApiResponse.
 */
package okxx.init;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class InitInfo extends ApiResponse {

    @SerializedName("initstatus")
    public String initStatus;

    @SerializedName("initstatusmsg")
    public String initStatusMsg;

    @SerializedName("isantiaddiction")
    public String isAntiAddiction;

    @SerializedName("h5LoginLink")
    public String h5LoginLink;

    public String getInitStatus() {
        return initStatus;
    }

    public String getH5LoginLink() {
        return h5LoginLink;
    }

    public String getInitStatusMsg() {
        return initStatusMsg;
    }

    public String getIsAntiAddiction() {
        return isAntiAddiction;
    }
}
