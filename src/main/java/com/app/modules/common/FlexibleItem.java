/*
 * Lets rows name their layout through getItemLayoutId, which getLayoutRes returns. Holder creation
 * and binding stay abstract, with raw adapter types. createViewHolder must return the row's own
 * holder type VH, but binding receives the base holder and must cast it.
 */
package com.app.modules.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A row that names its layout through {@link #getItemLayoutId()}; its rows take any FlexibleAdapter. */
@SuppressWarnings("rawtypes")
public abstract class FlexibleItem<VH extends RecyclerView.ViewHolder> extends core.app.module.common.FlexibleItem<VH> {

    public abstract int getItemLayoutId();

    @Override
    public int getLayoutRes() {
        return getItemLayoutId();
    }

    @Override
    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
