/*
 * Gson fills these fields from the JSON keys named in @SerializedName and leaves any absent key
 * null. Only content, download, rebateExchange and rebateType have getters; money, time and sign
 * are read straight from the public fields.
 */
package okxx.fragment;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

/**
 * All fields arrive as strings, money and time included; rebateType and rebateExchange are kept
 * raw. toString lists every field except download.
 */
public class RebateInitResponse extends ApiResponse {

    @SerializedName("content")
    public String content;
    /**
     * money is kept as text, so "9.90" and "9.9" stay distinct strings and no rounding happens
     * here.
     */
    @SerializedName("money")
    public String money;
    @SerializedName("rebateType")
    public String rebateType;
    @SerializedName("rebateExchange")
    public String rebateExchange;
    @SerializedName("time")
    public String time;
    @SerializedName("download")
    public String download;
    /**
     * sign is included verbatim in the toString output.
     */
    @SerializedName("sign")
    public String sign;

    public String getDownload() {
        return download;
    }

    public String getContent() {
        return content;
    }

    public String getRebateExchange() {
        return rebateExchange;
    }

    @Override
    public String toString() {
        return "RebateInitResponse{" +
                "content='" + content + '\'' +
                ", money='" + money + '\'' +
                ", rebateType='" + rebateType + '\'' +
                ", rebateExchange='" + rebateExchange + '\'' +
                ", time='" + time + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public String getRebateType() {
        return rebateType;
    }
}
