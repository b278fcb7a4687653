/*
 * A collapsible group header for APK entries in a FlexibleAdapter list. It owns its child items,
 * keeps their summed size, and flags the last child so it hides its bottom line. Selection changes
 * from any added child are passed on to the header's own changeListener. On bind it shows the
 * title, the formatted total and a three-state checkbox derived from the children's selection. A
 * checkbox tap selects or clears all children, and a row tap toggles expansion.
 */
package com.oh.app.cleanmastermodules.appmanager.apkinfo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import core.app.module.common.ExpandableItem
import core.app.module.common.FileSizeFormatter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem as FlexibleItem
import core.app.module.common.SelectionListener
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class ApkInfoHead(val context: Context, val title: String) : FlexibleItem<ApkInfoHead.ViewHolder>(), ExpandableItem<ApkInfoHead.ViewHolder, ApkInfoItem> {

    private var expanded = false
    var topSpaceHidden = false
    var changeListener: SelectionListener? = null
    /**
     * Sum of item.size over added items minus removed ones; it is not recomputed if an item's size
     * changes after it is added.
     */
    var totalSize: Long = 0L
    private val items = mutableListOf<ApkInfoItem>()

    override fun isExpanded() = expanded

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    /**
     * Identity equality keeps two heads with the same title distinct in the adapter.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + (changeListener?.hashCode() ?: 0)
        return result
    }

    override fun getLayoutRes() = R.layout.app_manager_apk_info_head

    override fun getItemViewType() = 0

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>?) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (topSpaceHidden) {
            holder.topSpaceView.visibility = View.GONE
        } else {
            holder.topSpaceView.visibility = View.VISIBLE
        }
        holder.titleLabel.text = title
        holder.sizeLabel.text = FileSizeFormatter.format(totalSize, true)
        // The state is worked out from the children on each bind, so the box updates only when the
        // head is bound again.
        holder.threeStateView.state = checkState
        // Click listeners are set on every bind because a holder can be reused for another head.
        holder.checkboxContainer.setOnClickListener {
            onCheckboxClicked(this, holder, it)
        }
        if (expanded) {
            holder.arrowImageView.setImageResource(R.drawable.svg_arrow_up)
        } else {
            holder.arrowImageView.setImageResource(R.drawable.svg_arrow_down)
        }
        holder.itemView.setOnClickListener {
            onItemClicked(holder, this, it)
        }
    }

    override fun getSubItems(): List<ApkInfoItem> {
        return items
    }

    fun addItem(item: ApkInfoItem) {
        items.add(item)
        totalSize += item.size
        refreshLastItemFlag()
        // The forwarder reads changeListener when it fires, so the listener may be set after the
        // items are added.
        item.checkListener = object : SelectionListener {
            override fun onSelectionChanged() {
                changeListener?.onSelectionChanged()
            }
        }
    }

    /**
     * Clears the flag on every child and then sets it on the final one, so after each add or
     * remove only the last child hides its line; an empty list sets nothing.
     */
    private fun refreshLastItemFlag() {
        var last: ApkInfoItem? = null
        items.forEach {
            last = it
            it.hideBottomLine = false
        }
        last?.hideBottomLine = true
    }

    fun removeItem(item: ApkInfoItem) {
        // The size is subtracted only if the item was in the list, so removing it twice, or
        // removing an unknown item, leaves totalSize unchanged.
        if (items.remove(item)) {
            totalSize -= item.size
        }
        refreshLastItemFlag()
    }

    // 0: all items selected, 1: none selected, 2: some selected
    private val checkState: Int
        get() {
            var selectedCount = 0
            for (item in items) {
                if (item.selected) {
                    selectedCount++
                }
            }
            // Example: with 3 of 3 selected the count equals items.size and gives 0, and with 1 of
            // 3 it gives 2. An empty list matches the 0 branch first and gives 1.
            return when (selectedCount) {
                0 -> 1
                items.size -> 0
                else -> 2
            }
        }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        /**
         * Widened to public so the companion's click handler can call it.
         */
        public override fun toggleExpansion() = super.toggleExpansion()

        val topSpaceView: View = itemView.findViewById(R.id.top_space_view)
        val titleLabel: TextView = itemView.findViewById(R.id.title_label)
        val sizeLabel: TextView = itemView.findViewById(R.id.size_label)
        val arrowImageView: AppCompatImageView = itemView.findViewById(R.id.arrow_image_view)
        val threeStateView: ThreeStateView = itemView.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = itemView.findViewById(R.id.checkbox_container)
    }

    companion object {

        private fun onCheckboxClicked(head: ApkInfoHead, holder: ViewHolder, view: View) {
            if (head.items.isEmpty()) {
                return
            }
            // A full box (state 0) clears every child, and a none or partial box selects them all;
            // an empty head has already returned above.
            val newState = holder.threeStateView.state != 0
            for (item in head.items) {
                item.selected = newState
            }
            head.changeListener?.onSelectionChanged()
        }

        private fun onItemClicked(holder: ViewHolder, head: ApkInfoHead, view: View) {
            holder.toggleExpansion()
            // The arrow is picked from expanded after the toggle, so it shows the state the
            // adapter has just set.
            if (head.expanded) {
                holder.arrowImageView.setImageResource(R.drawable.svg_arrow_up)
            } else {
                holder.arrowImageView.setImageResource(R.drawable.svg_arrow_down)
            }
        }
    }

}
