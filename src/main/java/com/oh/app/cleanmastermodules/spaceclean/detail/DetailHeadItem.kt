/*
 * An expandable header for one group in the detail list. It owns the child DetailEntityItem rows
 * and adds each child's size to totalSize as it arrives. Its three-state checkbox is derived from
 * the children's select states. Every child added through addItem gets a listener that forwards to
 * this header's changeListener, so changes from a child or from the header reach the same
 * listener. A click on the header body toggles expansion through the view holder, and a click on
 * the checkbox area checks or unchecks all children.
 */
package com.oh.app.cleanmastermodules.spaceclean.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import common.app.module.core.ChangeListener
import core.app.module.common.ExpandableItem
import common.app.module.core.FileSizeFormatter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem as FlexibleItem
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DetailHeadItem(val context: Context, val title: String) : FlexibleItem<DetailHeadItem.ViewHolder>(), ExpandableItem<DetailHeadItem.ViewHolder, DetailEntityItem> {

    /**
     * Children should be added through addItem, which also updates totalSize and wires the
     * listener. getSubItems hands this same live list to the adapter.
     */
    val items = mutableListOf<DetailEntityItem>()

    /**
     * This total only ever grows, in addItem. Sorting and checking leave it unchanged.
     */
    var totalSize = 0L
    @JvmField var expanded: Boolean = false
    var changeListener: ChangeListener? = null

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + expanded.hashCode()
        result = 31 * result + (changeListener?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutRes(): Int {
        return R.layout.space_clean_detail_head_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>?): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * Level 0 marks this as a top-level group with no parent.
     */
    override fun getExpansionLevel(): Int {
        return 0
    }

    override fun getSubItems(): MutableList<DetailEntityItem> {
        return items
    }

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    /**
     * 0 = all checked, 1 = none checked, 2 = partly checked
     */
    fun getSelectionState(): Int {
        var checkedCount = 0
        for (item in items) {
            if (item.selectState == 0) {
                checkedCount++
            }
        }
        // With 3 children: 3 checked gives 0, none checked gives 1, and 1 checked gives 2. An
        // empty list hits the 0 branch first and reports 1.
        return when (checkedCount) {
            0 -> 1
            items.size -> 0
            else -> 2
        }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder.apply {
            titleView.text = title
            sizeView.text = FileSizeFormatter.format(totalSize, true)
            // A group with zero total size shows its size in grey instead of green.
            if (totalSize == 0L) {
                sizeView.setTextColor(ContextCompat.getColor(context, R.color.black_36_transparent))
            } else {
                sizeView.setTextColor(ContextCompat.getColor(context, R.color.primary_green))
            }
            stateView.setState(getSelectionState())
            checkboxContainer.setOnClickListener { onCheckboxClick(holder, it) }
            // The arrow points down while expanded. The bottom divider is hidden while expanded
            // and shown when collapsed.
            arrowView.setImageResource(if (expanded) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)
            itemView.setOnClickListener { onItemClick(holder, it) }

            if (expanded) {
                bottomLine.visibility = View.INVISIBLE
            } else {
                bottomLine.visibility = View.VISIBLE
            }
        }
    }

    fun onItemClick(holder: ViewHolder, view: View) {
        // expanded is read after the toggle, so the arrow and divider reflect the new state.
        holder.toggleExpansion()
        holder.arrowView.setImageResource(if (expanded) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)
        if (expanded) {
            holder.bottomLine.visibility = View.INVISIBLE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }
    }

    fun onCheckboxClick(holder: ViewHolder, view: View) {
        // An empty group has nothing to check, so the click is ignored.
        if (items.isEmpty()) {
            return
        }

        // The flip follows the visible state. Partly checked (2) or none checked (1) both become
        // all checked, while all checked (0) becomes none. Example: 1 of 3 checked, click, all 3
        // checked.
        val checked = holder.stateView.getState() != 0
        holder.stateView.setState(if (checked) 0 else 1)
        for (item in items) {
            item.setChecked(checked)
        }
        changeListener?.onChanged()
    }

    fun addItem(item: DetailEntityItem) {
        items.add(item)
        totalSize += item.fileTypeInfo.size
        // The forwarder reads changeListener when the event fires, so a header listener set after
        // the child was added is still reached.
        item.setChangeListener(object : ChangeListener {
            override fun onChanged() {
                changeListener?.onChanged()
            }
        })
    }

    /**
     * Unlike onCheckboxClick, this only updates the children's states. It neither redraws the
     * views nor notifies changeListener.
     */
    fun setAllChecked(checked: Boolean) {
        for (item in items) {
            item.setChecked(checked)
        }
    }

    fun sortBySize() {
        // Largest first: sizes 5, 20 and 10 become 20, 10 and 5.
        items.sortWith(Comparator { a, b ->
            b.fileTypeInfo.size.compareTo(a.fileTypeInfo.size)
        })
    }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        /**
         * This is made public so onItemClick can trigger the adapter's expand or collapse.
         */
        public override fun toggleExpansion() = super.toggleExpansion()
        val titleView: TextView = view.findViewById(R.id.title_label)
        val sizeView: TextView = view.findViewById(R.id.size_label)
        val stateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
        val arrowView: androidx.appcompat.widget.AppCompatImageView = view.findViewById(R.id.arrow_image_view)
        val bottomLine: View = view.findViewById(R.id.bottom_line)
    }
}
