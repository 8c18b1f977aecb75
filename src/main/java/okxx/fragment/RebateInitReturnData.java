/*
 * Holds the rebate init result: the rule content text, a count kept as a string, and the lists of
 * rebate types and exchange options. Only two fields have setters, and toString prints all four.
 */
package okxx.fragment;

import java.util.List;

import okxx.exchangelist.ExchangeItem;
import okxx.rebatetype.RebateTypeItem;

public class RebateInitReturnData {

    public String rebateContent;
    public String missionProvideCount;
    public List<RebateTypeItem> rebateTypeItems;
    public List<ExchangeItem> rebateExchangeItems;

    public void setRebateContent(String rebateContent) {
        this.rebateContent = rebateContent;
    }
    public void setRebateTypeItems(List<RebateTypeItem> rebateTypeItems) {
        this.rebateTypeItems = rebateTypeItems;
    }

    @Override
    public String toString() {
        return "RebateInitReturnData{" +
                "rebateContent='" + rebateContent + '\'' +
                ", missionProvideCount='" + missionProvideCount + '\'' +
                ", rebateTypeItems=" + rebateTypeItems +
                ", rebateExchangeItems=" + rebateExchangeItems +
                '}';
    }
}
