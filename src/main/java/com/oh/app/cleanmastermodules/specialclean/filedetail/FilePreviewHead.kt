/*
 * Represents one age section of the file detail list: an expandable header row that owns its
 * FilePreviewItem rows, keeps their summed size and shows a three-state checkbox for them. addItem
 * adds a row, adds its size and routes the row's change events to the head's listener.
 * bindViewHolder derives the checkbox state and the arrow from the items and the expanded flag.
 * Header clicks toggle expansion, and checkbox clicks set every item's checkState and notify the
 * listener, which rebuilds the adapter and so rebinds this row.
 */
package com.oh.app.cleanmastermodules.specialclean.filedetail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.ExpandableItem
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import common.app.module.core.Releasable
import common.app.module.core.OnChangeListener
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class FilePreviewHead : FlexibleItem<RecyclerView.ViewHolder>,
        ExpandableItem<RecyclerView.ViewHolder, FilePreviewItem>, Releasable {

    val context : Context
    val title : String
    /**
     * Read through isExpanded and written through setExpanded, and also set directly by the
     * activity before the head is shown.
     */
    @JvmField
    var expanded: Boolean = false
    /**
     * Sum of the item sizes; raised by addItem and lowered by FileDetailActivity.deleteSelected,
     * so any code that removes items must keep it in step.
     */
    var totalSize: Long = 0L
    var listener: OnChangeListener? = null
    /**
     * Also returned as the sub items, so the adapter shows exactly this list under the header.
     */
    val items = ArrayList<FilePreviewItem>()

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun getSubItems(): List<FilePreviewItem>{
        return items
    }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?)
        : ExpandableViewHolder(view, adapter) {

        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)
        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)
        val arrowImage: AppCompatImageView = view.findViewById(R.id.arrow_image_view)
        val bottomLine: View = view.findViewById(R.id.bottom_line)

        /**
         * Delegates to ExpandableItem.toggle with the holder's adapter and its current adapter
         * position.
         */
        public override fun toggleExpansion() = ExpandableItem.toggle(mAdapter, flexibleAdapterPosition)
    }

    constructor(context: Context, title: String) {
        this.context = context
        this.title = title
    }

    /**
     * Built from mutable state, so the value changes when items, expansion or total size change;
     * equality below stays identity-based.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + expanded.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + totalSize.hashCode()
        return result
    }

    /**
     * Only flags the items as released; the list itself is kept.
     */
    override fun release() {
        items.forEach { item ->
            item.released = true
        }
    }

    override fun isExpanded(): Boolean = expanded

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getItemViewType(): Int = 0

    /**
     * The forwarder reads listener each time it fires, so the head's listener may be set before or
     * after items are added.
     */
    fun addItem(item: FilePreviewItem) {
        items.add(item)
        totalSize += item.junkInfo.size
        item.listener = object : OnChangeListener {
            override fun onChange() {
                listener?.onChange()
            }
        }
    }

    /**
     * Largest first: sizes of 5, 20 and 1 MB become 20, 5, 1.
     */
    fun sortItems() {
        items.sortWith(Comparator { f1, f2 ->
            compareBySizeDescending(f1, f2)
        })
    }
    companion object {
        private fun compareBySizeDescending(item1: FilePreviewItem, item2: FilePreviewItem): Int {
            return item2.junkInfo.size.compareTo(item1.junkInfo.size)
        }

        private fun onItemClick(holder: ViewHolder, head: FilePreviewHead, view: View) {
            holder.toggleExpansion()
            // expanded is read after the toggle, so the arrow and the bottom line follow the state
            // the toggle left behind.
            holder.arrowImage.setImageResource(if (head.expanded) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)
            if (head.expanded) {
                holder.bottomLine.visibility = View.INVISIBLE
            } else {
                holder.bottomLine.visibility = View.VISIBLE
            }
        }

        private fun onCheckboxClick(head: FilePreviewHead, holder: ViewHolder, view: View) {
            // With no items there is nothing to toggle and no change to report.
            if (head.items.isEmpty()) {
                return
            }
            // Toggle between state 0 and 1 and apply it to every item
            val newState = if (holder.threeStateView.state != 0) 0 else 1
            holder.threeStateView.state = newState
            head.items.forEach { item->
                item.checkState = newState
            }
            // The activity's onChange rebuilds the data set, which rebinds this row and recomputes
            // the three-state value from the items.
            head.listener?.onChange()
        }
    }
    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        (holder as ViewHolder).apply {
            titleLabel.text = title
            sizeLabel.text = FileSizeFormatter.format(totalSize, true)
            // A head whose items were all deleted has a total of 0; it is shown in grey and, if
            // still open, collapsed.
            if (totalSize == 0L) {
                sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.black_36_transparent))
                if (expanded) {
                    holder.toggleExpansion()
                }
            } else {
                sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.primary_green))
            }
            var checkCount = 0
            items.forEach { item->
                if (item.checkState == 0) {
                    checkCount++
                }
            }
            // Example: with 3 items and one checked the state is 2 (partial); with none checked it
            // is 1, and with all three checked it is 0.
            threeStateView.state = if (checkCount == 0) {
                1
            } else if (checkCount == items.size) {
                0
            } else {
                2
            }
            // The listeners are set again on every bind so that they refer to this head and the
            // current holder.
            checkboxContainer.setOnClickListener{ checkboxView->
                onCheckboxClick(this@FilePreviewHead, this, checkboxView)
            }
            arrowImage.setImageResource(if (expanded) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)
            itemView.setOnClickListener {
                onItemClick(this, this@FilePreviewHead, it)
            }
            if (expanded) {
                holder.bottomLine.visibility = View.INVISIBLE
            } else {
                holder.bottomLine.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Equality is by identity, so two heads with the same title stay distinct items in the
     * adapter.
     */
    override fun equals(other: Any?) = this === other

    override fun getLayoutRes(): Int = R.layout.special_clean_file_detail_head
}
