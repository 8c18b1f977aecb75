/*
 * Holds update details that Gson maps from the JSON keys content, url and isforceupdate; the last
 * is kept as an int and has its own getter.
 */
package okxx.forceupdate;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    @SerializedName("isforceupdate")
    public int forceUpdate;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
