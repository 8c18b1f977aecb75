/*
 * Gson model of the notice reply, holding the hasnotice flag and the content text as strings.
 */
package okxx.notice;

import com.google.gson.annotations.SerializedName;

public class NoticeResponse {
    @SerializedName("hasnotice")
    public String hasNotice;
    @SerializedName("content")
    public String content;

    public String getContent() {
        return content;
    }

    public String getHasNotice() {
        return hasNotice;
    }
}
