package c.a.m.c;

import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/** A FlexibleAdapter header whose sub-items are listed under it while it is expanded. */
@SuppressWarnings("rawtypes")
public abstract class ExpandableItem extends AbstractFlexibleItem<ExpandableViewHolder>
        implements IExpandable<ExpandableViewHolder, IFlexible> {

    @Override
    public abstract ExpandableViewHolder createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, ExpandableViewHolder holder, int position, List payloads);
}
