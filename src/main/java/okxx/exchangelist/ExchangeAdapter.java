/*
 * Shows the exchangeable rebate amounts, each row with a check box and the amount followed by 元.
 * Rows are bound by position from the items list. Tapping an unselected row reports its amount and
 * position to the registered ExchangeListener. The adapter never calls setSelect, so the caller
 * must update select and refresh the list.
 */
package okxx.exchangelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmetro.okgame.in.widget.bokviewgroup.rebate.adpter.BokRebateExchangeAdapterViewGroup;

import java.util.List;

public class ExchangeAdapter extends okxx.fragment.BaseRecyclerAdapter<ExchangeAdapter.ExchangeHolder> {
    /**
     * Held by reference, not copied, so changes made elsewhere appear once the list is refreshed.
     */
    public final List<ExchangeItem> items;

    public ExchangeAdapter(List<ExchangeItem> items) {
        this.items = items;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public String getItemLayoutName() {
        return "bok_adapter_item_rebate_exchange";
    }

    @Override
    public void onBindItem(ExchangeHolder holder, int position) {
        final ExchangeItem item = items.get(position);

        // The box only mirrors item.select; taps are handled by the row listener below, not by the
        // box.
        holder.getCheckBox().setClickable(false);

        if (item.getSelect() == 1) {
            holder.getCheckBox().setChecked(true);
        } else {
            holder.getCheckBox().setChecked(false);
        }

        holder.getAmountView().setText(String.format("%s元", item.getRebateAmount()));

        // Each bind sets a new listener, replacing the one a recycled row held, so a tap always
        // refers to this row's item and bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An amount already selected is ignored, so tapping it again sends nothing.
                if (item.getSelect() == 1) {
                    return;
                }

                // With no listener registered, a tap does nothing.
                if (getListener() != null) {
                    getListener().onExchange(item.getRebateAmount(), position);
                }
            }
        });
    }

    @Override
    public ExchangeHolder createViewHolder(View rootView) {
        return new ExchangeHolder(rootView);
    }

    public class ExchangeHolder extends RecyclerView.ViewHolder {
        public TextView amountView;
        public CheckBox checkBox;

        public ExchangeHolder(View itemView) {
            super(itemView);

            BokRebateExchangeAdapterViewGroup view = (BokRebateExchangeAdapterViewGroup) itemView;
            amountView = view.valueText;
            checkBox = view.checkBox;
        }

        public TextView getAmountView() {
            return amountView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    public ExchangeListener listener;

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    public ExchangeListener getListener() {
        return listener;
    }

    public interface ExchangeListener {
        void onExchange(String amount, int position);
    }
}
