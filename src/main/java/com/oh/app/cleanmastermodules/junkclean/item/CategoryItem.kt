/*
 * Middle level of the junk list: an expandable row named by its category string. It owns
 * FileInfoItem children and a single checkState, and its size is the sum of its files' junk sizes.
 * A checkbox click flips checkState, updates the view at once and calls the listener, which
 * AppInfoItem.addCategory sets to the parent so the change propagates upward. A click on the row
 * toggles expansion.
 */
package com.oh.app.cleanmastermodules.junkclean.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.ChangeListener
import common.app.module.core.ExpandableItem
import common.app.module.core.FileSizeFormatter
import common.app.module.core.FlexibleItem
import com.oh.app.R
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.ExpandableViewHolder

class CategoryItem(context: Context, val category: String) : FlexibleItem<RecyclerView.ViewHolder>(), ExpandableItem<RecyclerView.ViewHolder, FileInfoItem> {

    private var expanded: Boolean = false
    val files = mutableListOf<FileInfoItem>()
    var listener: ChangeListener? = null
    /**
     * 0 means checked and 1 means unchecked. Only these two values are written here, and the
     * parent derives its mixed state 2 from them.
     */
    var checkState = 1

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    fun addFile(fileInfoItem: FileInfoItem) {
        // No listener is set here; files have no check state of their own.
        files.add(fileInfoItem)
    }

    fun getTotalSize(): Long {
        // Gives zero for a category with no files.
        return files.sumOf { it.junkInfo.size }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        holder.iconView.setImageResource(R.drawable.svg_file)
        holder.titleView.text = category
        holder.sizeView.text = FileSizeFormatter.format(getTotalSize(), true)
        // checkState is kept on the item rather than the holder, so a recycled view shows the
        // right state after rebinding.
        holder.checkboxView.state = checkState

        holder.checkboxContainer.setOnClickListener { onCheckboxClick(this, holder, it) }
        holder.itemView.setOnClickListener { onItemClick(holder, it) }

    }

    override fun getLayoutRes(): Int {
        return R.layout.junk_clean_group_item
    }

    override fun getSubItems(): MutableList<FileInfoItem> {
        return files
    }

    override fun equals(other: Any?): Boolean {
        return this@CategoryItem === other
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {

        lateinit var iconView: AppCompatImageView

        lateinit var titleView: TextView

        lateinit var sizeView: TextView

        lateinit var checkboxView: ThreeStateView

        lateinit var checkboxContainer: ViewGroup

        init {
            iconView = view.findViewById(R.id.icon_image_view)
            titleView = view.findViewById(R.id.title_label)
            sizeView = view.findViewById(R.id.size_label)
            checkboxView = view.findViewById(R.id.three_state_view)
            checkboxContainer = view.findViewById(R.id.checkbox_container)

        }

        public override fun toggleExpansion() = ExpandableItem.toggle(mAdapter, flexibleAdapterPosition)
    }

    companion object {

        private fun onCheckboxClick(item: CategoryItem, holder: ViewHolder, view: View) {
            // Any shown state other than 0 becomes checked (0), and 0 becomes unchecked (1), so
            // repeated clicks alternate.
            item.checkState = if (holder.checkboxView.getState() != 0) {
                0
            } else {
                1
            }
            // The new state is written to the view directly here, so the checkbox changes without
            // waiting for a rebind.
            holder.checkboxView.state = item.checkState
            item.listener?.onChanged()
        }

        private fun onItemClick(holder: ViewHolder, view: View) {
            holder.toggleExpansion()
        }
    }
}
