/*
 * Response model that adds the agetype string, read through getAgeType, to the fields of
 * ApiResponse.
 */
package okxx.gameextends;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class AgeInfo extends ApiResponse {

    @SerializedName("agetype")
    public String agetype;

    public String getAgeType() {
        return agetype;
    }
}
