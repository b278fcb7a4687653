package core.app.module.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import c.a.m.c.e82;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A row of a FlexibleAdapter list whose holder may be any ViewHolder; it takes the adapter of any item type. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FlexibleItem<VH extends RecyclerView.ViewHolder> extends e82<VH> {

    @Override
    public abstract int getLayoutRes();

    @Override
    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);

    @Override
    public final int ࠁ() {
        return getLayoutRes();
    }

    @Override
    public final VH ԉ(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public final void ᬒ(FlexibleAdapter adapter, VH holder, int position, List<Object> payloads) {
        bindViewHolder(adapter, holder, position, payloads);
    }
}
