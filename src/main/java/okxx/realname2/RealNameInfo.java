/*
 * Real-name state response read with Gson. The JSON keys cname and idcard map to realName and
 * idCard, and state, age and adult are ints. RealNameFragment shows the name and id card in locked
 * fields when state is 0.
 */
package okxx.realname2;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class RealNameInfo extends ApiResponse {

    @SerializedName("state")
    public int state;
    @SerializedName("age")
    public int age;
    @SerializedName("adult")
    public int adult;
    @SerializedName("cname")
    public String realName;
    @SerializedName("idcard")
    public String idCard;

    public int getState() {
        return state;
    }

    public int getAge() {
        return age;
    }

    public int getAdult() {
        return adult;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }
}
