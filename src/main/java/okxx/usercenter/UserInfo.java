/*
 * Gson model for the user-info reply: the JSON keys rid, phone and username fill userId, phone and
 * userName, alongside the fields inherited from ApiResponse.
 */
package okxx.usercenter;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class UserInfo extends ApiResponse {
    @SerializedName("rid")
    public String userId;
    @SerializedName("phone")
    public String phone;
    @SerializedName("username")
    public String userName;

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }
}
