/*
 * Gson sets content from the "content" key of the reply, and it stays null when that key is
 * missing.
 */
package okxx.protocol;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

/**
 * The user agreement: content is the HTML page shown in ProtocolFragment.
 */
public class ProtocolData extends ApiResponse {
    @SerializedName("content")
    public String content;

    public String getContent() {
        return content;
    }
}
