/*
 * Gson model pairing a site string with a content string on top of the ApiResponse fields;
 * toString prints both quoted, site first.
 */
package okxx.sdkcontent;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class SdkContentInnerData extends ApiResponse {
    @SerializedName("site")
    public String site;

    @SerializedName("content")
    public String content;

    public String getSite() {
        return site;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SdkContentInnerData{" +
                "site='" + site + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
