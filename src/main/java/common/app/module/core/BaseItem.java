/*
 * Base for recycle-bin rows that each wrap one RecycleBinItemModel and bind through a typed
 * FlexibleViewHolder. The raw bindViewHolder that the adapter calls is final. It casts the
 * adapter, holder and payloads and passes them to the typed abstract form, so subclasses bind only
 * there. The holder the row makes must really be a VH. getLayoutRes comes from getItemLayoutId,
 * and getSize from the model.
 */
package common.app.module.core;

import androidx.recyclerview.widget.RecyclerView;

import com.app.module.common.RecycleBinItemModel;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/** A selectable recycle-bin cell bound through its own holder type; its layout is getItemLayoutId, its size the entry's. */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseItem<VH extends FlexibleViewHolder> extends com.app.module.common.BaseItem<VH, RecycleBinItemModel> {

    private final RecycleBinItemModel model;

    public BaseItem(RecycleBinItemModel model) {
        this.model = model;
    }

    public abstract int getItemLayoutId();

    @Override
    public int getLayoutRes() {
        return getItemLayoutId();
    }

    @Override
    public long getSize() {
        return model.getSize();
    }

    public abstract void bindViewHolder(FlexibleAdapter<?> adapter, VH holder, int position, List<Object> payloads);

    @Override
    public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((FlexibleAdapter<?>) adapter, (VH) holder, position, (List<Object>) payloads);
    }
}
