package c.a.m.c;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

/** FlexibleAdapter's AbstractFlexibleItem under the names this build's items override. */
public abstract class e82<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    /** The layout resource. */
    public abstract int ࠁ();

    /** Creates the holder. */
    public abstract VH ԉ(View view, FlexibleAdapter adapter);

    /** Binds the holder. */
    public abstract void ᬒ(FlexibleAdapter adapter, VH holder, int position, List<Object> payloads);

    @Override
    public int getLayoutRes() {
        return ࠁ();
    }

    @Override
    public VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return ԉ(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        ᬒ(adapter, holder, position, payloads);
    }
}
