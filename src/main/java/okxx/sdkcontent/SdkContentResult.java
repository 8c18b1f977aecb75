/*
 * Gson response holding a single content string in addition to the fields inherited from
 * ApiResponse.
 */
package okxx.sdkcontent;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class SdkContentResult extends ApiResponse {
    @SerializedName("content")
    public String content;

    public String getContent() {
        return content;
    }
}
