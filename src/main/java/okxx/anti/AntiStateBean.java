/*
 * Gson response model that adds integer offline and show flags to the base response fields; either
 * flag stays 0 when absent from the JSON.
 */
package okxx.anti;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class AntiStateBean extends ApiResponse {

    @SerializedName("offline")
    public int offline;

    @SerializedName("show")
    public int show;

    public int getShow() {
        return show;
    }

    public int getOffline() {
        return offline;
    }
}
