/*
 * One rebate mission as Gson reads it: confid, rebateamount, rebatedesc and an integer status.
 * ContentAdapter treats status 0 as unfinished, 1 as claimable and any other value as already
 * claimed.
 */
package rebate.content;

import com.google.gson.annotations.SerializedName;

public class ContentItem {
    @SerializedName("confid")
    public String confId;

    // 优惠金额
    @SerializedName("rebateamount")
    public String rebateAmount;

    // 优惠条件描述
    @SerializedName("rebatedesc")
    public String description;

    // 状态
    @SerializedName("status")
    public int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getRebateAmount() {
        return rebateAmount;
    }

    public String getConfId() {
        return confId;
    }
}
