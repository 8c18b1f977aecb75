package okxx.verify;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class VerifyResponse extends ApiResponse {

    /**
     * Poller.loadVerify stores this value in OrderManager (setVerify).
     */
    @SerializedName("verify")
    public String verify;

    public String getVerify() {
        return verify;
    }
}
