package common.app.module.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A FlexibleAdapter row whose view holder is made and bound with the adapter of any item type. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FlexibleItem<VH> extends core.app.module.common.FlexibleItem {

    /** The row's layout, for rows that name it here rather than in getLayoutRes. */
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return getLayoutId();
    }

    @Override
    public abstract RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter);

    public void bindViewHolder(FlexibleAdapter<?> adapter, VH holder, int position, List<Object> payloads) {
        onBindViewHolder(adapter, holder, position, payloads);
    }

    /** The hook of rows that bind here rather than in bindViewHolder. */
    public void onBindViewHolder(FlexibleAdapter<?> adapter, VH holder, int position, List<?> payloads) {
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((FlexibleAdapter<?>) adapter, (VH) holder, position, (List<Object>) payloads);
    }

    public void unbindViewHolder(FlexibleAdapter<?> adapter, VH holder, int position) {
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        unbindViewHolder((FlexibleAdapter<?>) adapter, (VH) holder, position);
    }
}
