/*
 * Represents one black-list entry as an expandable row whose single child row offers remove and
 * call actions. Clicks on the child arrive through BlackListSubItem.ActionListener and are
 * forwarded, with this item, to the ItemActionListener that BlackListFragment sets. The expanded
 * flag lives here and is read by bindViewHolder and onHeaderClick to hide the divider under an
 * open row.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import common.app.modules.core.CallAssistantSettings
import common.app.modules.core.ExpandableItem
import common.app.modules.core.FlexibleItem

import com.oh.app.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class BlackListItem(val name: String, val phoneNumber: String) : ExpandableItem<BlackListItem.ViewHolder, BlackListSubItem>(),
    BlackListSubItem.ActionListener {
    private var expanded: Boolean = false
    /**
     * First character of name when CallAssistantSettings accepts it, otherwise empty; "Ann" gives
     * "A" if 'A' is accepted, and an empty name always gives "", which makes bindViewHolder show
     * the default photo instead of a letter.
     */
    val initial: String
    /**
     * While null, remove and call clicks from the child row are dropped.
     */
    var listener: ItemActionListener? = null

    private val subItems = ArrayList<BlackListSubItem>()

    init {
        initial = if (name.isNotEmpty()
            && CallAssistantSettings.isValidInitial(name[0])) name[0].toString() else ""
        // Exactly one child row is created, and it reports back to this item.
        subItems.add(BlackListSubItem())
        subItems.forEach { it.listener = this }
    }

    override fun getLayoutRes(): Int {
        return R.layout.call_assistant_black_list_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int,
                                payloads: List<Any?>?) {
        if (initial.isEmpty()) {
            holder.iconImageView.visibility = View.VISIBLE
            holder.iconTextView.visibility = View.INVISIBLE
            holder.iconImageView.setImageResource(R.drawable.svg_call_assistant_default_photo)
        } else {
            holder.iconTextView.visibility = View.VISIBLE
            holder.iconImageView.visibility = View.INVISIBLE
            holder.iconTextView.text = initial
        }
        // An entry with no name shows its number as both title and subtitle.
        holder.titleLabel.text = if (TextUtils.isEmpty(name)) phoneNumber else name
        holder.subtitleLabel.text = phoneNumber

        if (expanded) {
            holder.bottomLine.visibility = View.INVISIBLE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }

        // The click listener is set on every bind, so it captures the holder currently showing
        // this item.
        holder.itemView.setOnClickListener { onHeaderClick(holder, this, it) }
    }

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    override fun onRemoveClick(item: BlackListSubItem) {
        listener?.onRemove(this)
    }

    /**
     * All instances share one hash code and are equal only to themselves, so two rows with the
     * same name and number are still distinct items to the adapter.
     */
    override fun hashCode(): Int {
        return BlackListItem::class.java.hashCode()
    }

    override fun onCallClick(item: BlackListSubItem) {
        listener?.onCall(this)
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getSubItems(): List<BlackListSubItem> {
        return subItems
    }

    /**
     * Every row uses the same view type.
     */
    override fun getItemViewType(): Int {
        return 0
    }

    interface ItemActionListener {
        fun onRemove(item: BlackListItem)

        fun onCall(item: BlackListItem)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {
        val iconTextView: TextView = view.findViewById(R.id.icon_text_view)
        val iconImageView: AppCompatImageView = view.findViewById(R.id.icon_image_view)
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val subtitleLabel: TextView = view.findViewById(R.id.subtitle_label)
        val bottomLine: View = view.findViewById(R.id.bottom_line_view)
    }

    companion object {
        // Toggles expansion and fades the bottom line back in when collapsing
        private fun onHeaderClick(holder: ViewHolder, item: BlackListItem, view: View) {
            // expanded is read after onClick, so it reflects the state the click produced;
            // collapsing fades the divider in over 150 ms after a 200 ms delay.
            holder.onClick(view)
            if (item.expanded) {
                holder.bottomLine.visibility = View.INVISIBLE
            } else {
                holder.bottomLine.visibility = View.VISIBLE
                holder.bottomLine.alpha = 0F
                ViewCompat.animate(holder.bottomLine).alpha(1f).setDuration(150).setStartDelay(200).start()
            }

        }
    }
}
