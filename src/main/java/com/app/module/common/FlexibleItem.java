package com.app.module.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import c.a.m.c.e82;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A FlexibleAdapter item whose holder methods take the adapter of any item type and any holder. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FlexibleItem<VH extends RecyclerView.ViewHolder> extends e82 {

    @Override
    public abstract int getLayoutRes();

    @Override
    public abstract RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);

    @Override
    public final int ࠁ() {
        return getLayoutRes();
    }

    @Override
    public final RecyclerView.ViewHolder ԉ(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public final void ᬒ(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, holder, position, payloads);
    }
}
