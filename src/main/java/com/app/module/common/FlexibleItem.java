package com.app.module.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A FlexibleAdapter item whose holder methods take the adapter of any item type and any holder. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FlexibleItem<VH> extends common.app.module.core.FlexibleItem<VH> {

    @Override
    public abstract int getLayoutRes();

    @Override
    public abstract RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
