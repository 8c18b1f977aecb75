/*
 * Gson model for one rebate type: name and id come from the server fields typename and typeid,
 * while selected is a UI flag read by RebateTypeAdapter, where 1 marks the current choice.
 */
package okxx.rebatetype;

import com.google.gson.annotations.SerializedName;

public class RebateTypeItem {
    @SerializedName("typename")
    public String typeName;

    @SerializedName("typeid")
    public String typeId;

    public int selected;

    public RebateTypeItem() {
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        // typeId is printed under the label typeValue.
        return "RebateTypeItem{" +
                "typeName='" + typeName + '\'' +
                ", typeValue='" + typeId + '\'' +
                ", select=" + selected +
                '}';
    }
}
