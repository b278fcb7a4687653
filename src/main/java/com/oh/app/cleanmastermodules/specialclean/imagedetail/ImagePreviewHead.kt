/*
 * Groups image items under one collapsible header row, showing the group title, the summed size of
 * its children and a three-state checkbox that reflects how many children are checked. Children
 * come in through addItem, which adds their size to totalSize and routes each child's change
 * callback to this header's listener. That single listener hears both header checkbox clicks and
 * child checkbox clicks. Expansion is kept in a field the adapter reads and writes through
 * isExpanded and setExpanded, and bindViewHolder redraws the arrow and the divider from it.
 */
package com.oh.app.cleanmastermodules.specialclean.imagedetail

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

class ImagePreviewHead(private val context: Context, private val title: String) : FlexibleItem<RecyclerView.ViewHolder>(), ExpandableItem<RecyclerView.ViewHolder, ImagePreviewItem>, Releasable {

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val sizeLabel: TextView = view.findViewById(R.id.size_label)

        val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)
        val checkboxContainer: ViewGroup = view.findViewById(R.id.checkbox_container)

        val arrowImageView : AppCompatImageView = view.findViewById(R.id.arrow_image_view)

        val bottomLine : View = view.findViewById(R.id.bottom_line)

        /**
         * Made public so the bind code and the click listener below can trigger expansion for this
         * holder's adapter position.
         */
        public override fun toggleExpansion() = ExpandableItem.toggle(mAdapter, flexibleAdapterPosition)
    }

    // FlexibleItem
    override fun getLayoutRes(): Int = R.layout.special_clean_image_detail_head

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ViewHolder
        holder.titleLabel.text = title

        holder.sizeLabel.text = FileSizeFormatter.format(totalSize, true)
        // A group whose children sum to zero bytes is shown greyed, and if it is open it is
        // collapsed during bind.
        if (totalSize == 0L) {
            // 空
            holder.sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.black_36_transparent))
            if (isExpanded()) {
                holder.toggleExpansion()
            }
        } else {
            holder.sizeLabel.setTextColor(ContextCompat.getColor(context, R.color.primary_green))
        }

        // three state
        holder.threeStateView.state = when (subItems.count { it.checkState == 0 }) {
            0 -> 1
            subItems.size -> 0
            else -> 2
        }
        holder.checkboxContainer.setOnClickListener {
            // With no children there is nothing to toggle, so the header state is left unchanged.
            if (subItems.isEmpty()) {
                return@setOnClickListener
            }
            // The partial state 2 counts as not checked, so a click then checks every child; for
            // example, 2 of 5 checked becomes all 5 set to 0.
            val currentChecked = holder.threeStateView.state == 0
            val nextChecked = currentChecked.not()
            holder.threeStateView.state = if (nextChecked) 0 else 1

            subItems.forEach {
                it.checkState = if (nextChecked) 0 else 1
            }

            // Setting checkState does not fire the children's listeners, so the header listener is
            // notified once for the whole batch.
            listener?.onChange()
        }

        // A down arrow is shown when expanded and an up arrow when collapsed.
        holder.arrowImageView.setImageResource(if(isExpanded()) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)

        // The arrow and divider are redrawn directly in the click handler instead of waiting for a
        // rebind.
        holder.itemView.setOnClickListener {
            holder.toggleExpansion()

            holder.arrowImageView.setImageResource(if(isExpanded()) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)

            if(isExpanded()){
               holder.bottomLine.visibility = View.INVISIBLE
            }else{
                holder.bottomLine.visibility = View.VISIBLE
            }
        }


        // The divider under the header is hidden while the children are shown below it.
        if(isExpanded()){
            holder.bottomLine.visibility = View.INVISIBLE
        }else{
            holder.bottomLine.visibility = View.VISIBLE
        }
    }

    override fun getItemViewType(): Int = 0

    /**
     * Filled through addItem and returned as the expandable sub-items.
     */
    val items = mutableListOf<ImagePreviewItem>()

    /**
     * Sum of junkInfo.size over each item passed to addItem; for example, children of 2 MB and 3
     * MB give 5 MB.
     */
    var totalSize = 0L

    fun addItem(item: ImagePreviewItem) {
        items.add(item)
        totalSize += item.junkInfo.size
        // Forward changes of a child item to this head's listener
        item.listener = object : OnChangeListener {
            override fun onChange() {
                listener?.onChange()
            }
        }
    }

    /**
     * Headers start collapsed.
     */
    private var expanded = false
    override fun isExpanded() = expanded
    override fun setExpanded(expanded: Boolean) { this.expanded = expanded }

    override fun getSubItems(): MutableList<ImagePreviewItem> = items

    /**
     * Identity equality, so two headers with the same title stay distinct items in the adapter.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + expanded.hashCode()
        result = 31 * result + (listener?.hashCode() ?: 0)
        return result
    }

    /**
     * Receives header checkbox changes and the child changes forwarded by addItem.
     */
    var listener : OnChangeListener? = null

    /**
     * Releases each child; the header has nothing else to free.
     */
    override fun release() {
        items.forEach { it.release() }
    }
}
