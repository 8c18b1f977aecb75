/*
 * Binds a list of rebate types to RecyclerView rows, each showing the type name in a colour that
 * depends on whether the item is flagged selected. BaseRecyclerAdapter drives it through
 * getDataCount, getItemLayoutName, createViewHolder and onBindItem. Row clicks go to an optional
 * listener with the type id and bound position, except clicks on the item already selected. Layout
 * and view ids are looked up by name at runtime through ResourceUtil.
 */
package okxx.rebatetype;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import okxx.fragment.BaseRecyclerAdapter;
import sdk.util.ResourceUtil;

/**
 * 返利类型列表adapter
 */
public class RebateTypeAdapter
        extends BaseRecyclerAdapter<RebateTypeAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so changes the caller makes to this list, such as flipping
     * selected flags, appear once the adapter is notified.
     */
    public final List<RebateTypeItem> items;

    public RebateTypeAdapter(List<RebateTypeItem> dataList) {
        this.items = dataList;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RebateTypeAdapter.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindItem(RebateTypeAdapter.ViewHolder holder, final int position) {
        final RebateTypeItem item = items.get(position);

        // Only the value 1 counts as selected; any other value, including the default 0, gets the
        // grey colour resolved by name.
        if (item.getSelected() == 1) {
            holder.textView.setTextColor(Color.parseColor("#303030"));
        } else {
            holder.textView.setTextColor(holder.itemView.getResources()
                    .getColor(ResourceUtil.getColorId(holder.itemView.getContext(), "bok_color_dark_grey")));
        }
        holder.textView.setText(item.getTypeName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so an item marked selected after binding also
                // ignores clicks, while position stays the one captured when the row was bound.
                if (item.getSelected() == 1) {
                    return;
                }

                // With no listener set, clicks on unselected rows do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item.getTypeId(), position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(String typeId, int position);
    }

    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public String getItemLayoutName() {
        return "bok_adapter_item_rebate_type";
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(ResourceUtil.getViewId(itemView.getContext(), "id_bok_adapter_item_rebate_type"));
        }
    }
}
