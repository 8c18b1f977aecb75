/*
 * Carries the "msg" field of a JSON reply, read through getMessage.
 */
package account.security;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("msg")
    public String msg;

    public String getMessage() {
        return msg;
    }
}
