package common.app.module.core

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

/** Base of the app's list items; the layout comes from whichever of getLayoutRes / getLayoutId / getItemLayoutId an item overrides. */
abstract class FlexibleItem<VH : RecyclerView.ViewHolder> : AbstractFlexibleItem<VH>() {
    override fun getLayoutRes(): Int = getLayoutId()

    open fun getLayoutId(): Int = getItemLayoutId()

    open fun getItemLayoutId(): Int = 0
}
