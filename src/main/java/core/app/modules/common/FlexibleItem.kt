package core.app.modules.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/** A list item that makes and binds its view holder in onCreateViewHolder / onBindViewHolder. */
abstract class FlexibleItem : common.app.module.core.FlexibleItem<RecyclerView.ViewHolder>() {
    abstract fun onCreateViewHolder(inflater: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any?>)

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>?) = onCreateViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) =
        onBindViewHolder(adapter, holder, position, payloads ?: emptyList())
}
