/*
 * Lists rebate missions, each row showing an amount with 元, a trimmed description and an action
 * button. The button's text, colour, background and clickability follow the item's status. Status
 * 1 gives a claim button that passes the item's confId and position to the registered
 * RebateListener; status 0 and every other value get the disabled background. No header view is
 * supplied, and the row layout and count come from the overridden base-class hooks.
 */
package rebate.content;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmetro.okgame.in.widget.bokviewgroup.rebate.adpter.BokRebateContentAdapterViewGroup;

import java.util.List;

import sdk.util.ResourceUtil;

public class ContentAdapter extends okxx.fragment.BaseRecyclerAdapter<ContentAdapter.ContentHolder> {
    @Override
    public ContentHolder createViewHolder(View rootView) {
        // The disabled drawable id is looked up each time a holder is created and stored in a
        // shared field. Binding always follows holder creation, so onBindItem sees it set.
        disabledBackground = ResourceUtil.getDrawableId(rootView.getContext(), "bok_xml_rebate_action_disable_bg");
        return new ContentHolder(rootView);
    }

    /**
     * Stays 0 until the first createViewHolder call; read by onBindItem for status 0 and the
     * fallback branch.
     */
    public int disabledBackground;

    public class ContentHolder extends  RecyclerView.ViewHolder {
        public final TextView amountView;
        public final TextView descriptionView;
        public final Button actionButton;

        public ContentHolder(View itemView) {
            super(itemView);

            BokRebateContentAdapterViewGroup view = (BokRebateContentAdapterViewGroup) itemView;
            amountView = view.amountText;
            descriptionView = view.conditionText;
            actionButton = view.bindButton;
        }

        public TextView getAmountView() {
            return amountView;
        }

        public TextView getDescriptionView() {
            return descriptionView;
        }

        public Button getActionButton() {
            return actionButton;
        }
    }

    public final List<ContentItem> items;

    public ContentAdapter(List<ContentItem> items) {
        this.items = items;
    }

    @Override
    public View getHeaderView(Context context) {
        return null;
    }

    @Override
    public void onBindItem(ContentHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final ContentItem response = items.get(position);

        int status = response.getStatus();

        if (status == 0) { // 未完成
            holder.getActionButton().setText(ResourceUtil.getStringByName(context, "bok_string_rebate_mission_un_finish"));
            holder.getActionButton().setClickable(false);
            holder.getActionButton().setTextColor(Color.WHITE);
            holder.getActionButton().setBackgroundResource(disabledBackground);
        } else if (status == 1) {  //可领取
            holder.getActionButton().setText(ResourceUtil.getStringByName(context, "bok_string_rebate_mission_can_fetch"));
            holder.getActionButton().setTextColor(Color.WHITE);

            // The listener captures this row's item and the position given at bind time. It checks
            // for a listener only when tapped, so a RebateListener set later still receives taps.
            holder.getActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onRebate(response.getConfId(), position);
                    }
                }
            });

            // Unlike the disabled branches, this drawable id is looked up on every bind rather
            // than cached.
            holder.getActionButton().setBackgroundResource(ResourceUtil.getDrawableId(holder.itemView.getContext(), "bok_xml_ensure_bg"));
        } else { // 已领取
            holder.getActionButton().setText(ResourceUtil.getStringByName(context, "bok_string_rebate_mission_had_done"));
            holder.getActionButton().setClickable(false);
            holder.getActionButton().setTextColor(Color.WHITE);

            holder.getActionButton().setBackgroundResource(disabledBackground);
        }

        holder.getAmountView().setText(String.format("%s元", response.getRebateAmount()));
        // A null rebatedesc throws here on trim, while a null amount is simply formatted as null元
        // above.
        holder.getDescriptionView().setText(response.getDescription().trim());
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public String getItemLayoutName() {
        return "bok_adapter_item_rebate_content";
    }

    public interface RebateListener {
        void onRebate(String confId, int position);
    }

    /**
     * Checked for null at tap time, so it can be set after the rows are bound.
     */
    public RebateListener listener;

    public void setListener(RebateListener listener) {
        this.listener = listener;
    }

    public RebateListener getListener() {
        return listener;
    }
}
