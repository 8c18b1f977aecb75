/*
 * Base RecyclerView adapter that routes the framework's count, bind and create callbacks to four
 * abstract hooks. A subclass supplies only a holder factory, a layout name, the binding and the
 * data size.
 */
package okxx.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sdk.util.ResourceUtil;

public abstract class BaseRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public abstract T createViewHolder(View convertView);

    public abstract String getItemLayoutName();

    public abstract void onBindItem(T holder, int position);

    public abstract int getDataCount();

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        onBindItem(holder, position);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        // getHeaderView is called twice here. When it returns a view, every view type gets a
        // holder around that header instead of an inflated item layout.
        if (getHeaderView(parent.getContext()) != null) {
            return createViewHolder(getHeaderView(parent.getContext()));
        }

        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getLayoutId(parent.getContext(), getItemLayoutName()), parent, false));
    }

    public View getHeaderView(Context context) {
        return null;
    }
}
