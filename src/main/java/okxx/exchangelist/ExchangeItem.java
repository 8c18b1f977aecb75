/*
 * One exchange amount, read by Gson from exchangeMoney, plus a select field. ExchangeAdapter shows
 * the row as checked only when select is 1, and ignores taps on that row.
 */
package okxx.exchangelist;

import com.google.gson.annotations.SerializedName;

import account.security.ApiResponse;

public class ExchangeItem extends ApiResponse{
    @SerializedName("exchangeMoney")
    public String rebateAmount;

    public int select;

    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }

    public String getRebateAmount() {
        return rebateAmount;
    }

    @Override
    public String toString() {
        return "RebateExchangeItem{" +
                "rebateAmount='" + rebateAmount + '\'' +
                '}';
    }
}
