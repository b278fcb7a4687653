package c.a.m.c;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/** A FlexibleAdapter row with a plain view holder type, made and bound with the adapter of any item type. */
@SuppressWarnings("rawtypes")
public abstract class FlexibleItem extends AbstractFlexibleItem {

    @Override
    public abstract RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
