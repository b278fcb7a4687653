/*
 * Base for FlexibleAdapter rows that work with any RecyclerView holder; a subclass makes and binds
 * the holder itself. The layout passes from getLayoutRes to getLayoutId to getItemLayoutId, so
 * overriding any one of the three sets it. With none of them overridden, the layout id is 0.
 */
package common.app.misc.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * A FlexibleAdapter row with a plain RecyclerView holder, made and bound with the adapter of any item type;
 * its layout comes from whichever of getLayoutRes / getLayoutId / getItemLayoutId it overrides.
 */
@SuppressWarnings("rawtypes")
public abstract class FlexibleItem extends AbstractFlexibleItem {

    @Override
    public int getLayoutRes() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return getItemLayoutId();
    }

    public int getItemLayoutId() {
        return 0;
    }

    @Override
    public abstract RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
