/*
 * Gson reads rebateList into a plain String, not into a list of items.
 */
package rebate.show;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class ShowResponse extends ApiResponse {

    @SerializedName("rebateList")
    public String rebateList;

    public String getRebateList() {
        return rebateList;
    }
}
