package common.app.module.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/** Base of the app's list rows in a {@link FlexibleAdapter}; rows receive the adapter of any item type. */
@SuppressWarnings("rawtypes")
public abstract class FlexibleItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    @Override
    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);
}
