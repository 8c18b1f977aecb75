/*
 * Payment status response; Gson maps the JSON status key onto an int field.
 */
package okxx.pay.status;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class PayStatusResponse extends ApiResponse {

    @SerializedName("status")
    public int status;

    public int getStatus() {
        return status;
    }
}
