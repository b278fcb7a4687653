/*
 * Redeclares the three methods every row must supply, with raw FlexibleAdapter and List
 * parameters, so subclasses compile against any adapter without generic bounds. bindViewHolder
 * receives a plain RecyclerView.ViewHolder, so an implementation casts it to VH itself.
 */
package core.app.module.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/** A row of a FlexibleAdapter list whose holder may be any ViewHolder; it takes the adapter of any item type. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FlexibleItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    @Override
    public abstract int getLayoutRes();

    @Override
    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
