/*
 * Holds the url and status fields that Gson fills from the aliAuth reply, on top of the
 * ApiResponse fields.
 */
package okxx.aliauth;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class AliAuthResponse extends ApiResponse {
    @SerializedName("url")
    public String url;

    @SerializedName("status")
    public String status;

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }
}
