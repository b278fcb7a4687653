package com.oh.app.cleanmastermodules.callassistant.blocked

import android.view.View
import android.widget.TextView
import common.app.module.core.ExpandableItem
import common.app.module.core.FlexibleItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class BlockedHead(val date: String) : ExpandableItem<BlockedHead.ViewHolder, BlockedItem>() {
    val items: ArrayList<BlockedItem> = arrayListOf()

    override fun hashCode(): Int {
        return BlockedHead::class.java.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.call_assistant_blocked_history_head
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder? {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: ViewHolder, position: Int, payloads: List<Any?>?) {
        holder.dateLabel.text = date
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getSubItems(): List<BlockedItem> {
        return items
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        internal val dateLabel: TextView = view.findViewById(R.id.date_label)
    }

    override fun getItemViewType(): Int {
        return 0
    }

    private var expanded = true

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }
}
