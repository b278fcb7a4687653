package common.app.module.core;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/** A top-level list row that shows its sub rows [S] under it while expanded. */
@SuppressWarnings("rawtypes")
public abstract class ExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible>
        extends AbstractFlexibleItem<VH> implements IExpandable<VH, S> {

    @Override
    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public int getExpansionLevel() {
        return 0;
    }
}
