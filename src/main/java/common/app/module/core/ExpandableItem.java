package common.app.module.core;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/** A list row that shows its sub rows [S] under it while expanded; all rows here are top level. */
@SuppressWarnings("rawtypes")
public interface ExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible> extends IExpandable<VH, S> {

    @Override
    VH createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    default int getExpansionLevel() {
        return 0;
    }
}
