/*
 * Builds one clipboard entry row in a FlexibleAdapter list, showing the entry's text, its
 * formatted time and a checkbox. The item keeps its own isChecked flag and the holder it was last
 * bound to. bindViewHolder restores the checkbox from the flag. A checkbox click copies the box's
 * state into the flag and then calls onCheckChanged, and a click on the row passes this item to
 * onClick. Equality and hashCode come from info alone.
 */
package com.oh.app.cleanmastermodules.clipboard.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.app.module.core.ClipboardSettings
import common.app.module.core.FlexibleItem
import com.oh.app.R
import com.oh.app.cleanmastermodules.clipboard.data.ClipboardItemInfo
import com.oh.app.view.CheckBoxLargeView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class ClipboardItem(
    val info: ClipboardItemInfo,
    val onCheckChanged: () -> Unit,
    val onClick: (ClipboardItem) -> Unit
) : FlexibleItem<ClipboardItem.ViewHolder>() {

    /**
     * Holds the holder from the most recent bind; it stays null until the item is first bound.
     */
    var viewHolder: ViewHolder? = null
    /**
     * Kept on the item rather than in the view, so the checked state survives row recycling.
     */
    var isChecked = false

    /**
     * ClipboardItemInfo is a data class, so two items match when both timestamp and content are
     * equal, even if their callbacks or checked flags differ.
     */
    @SuppressLint("NewApi")
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null -> false
            javaClass != other.javaClass -> false
            else -> (other as? ClipboardItem)?.info == info
        }
    }

    override fun hashCode(): Int {
        return info.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_clipboard
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<*>,
        holder: ViewHolder, position: Int, payloads: MutableList<Any?>
    ) {
        val viewHolder = holder.also {
            this.viewHolder = it
        }
        viewHolder.contentLabel.text = info.content
        viewHolder.timeLabel.text = ClipboardSettings.formatTime(info.timestamp)
        viewHolder.checkBox.isChecked = isChecked
        viewHolder.checkBox.setOnClickListener {
            // The flag is taken from the box after the click, and onCheckChanged runs only after
            // the flag is updated.
            isChecked = viewHolder.checkBox.isChecked
            onCheckChanged.invoke()
        }
        holder.itemView.setOnClickListener {
            onClick.invoke(this)
        }
    }

    class ViewHolder(
        view: View, adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter, false) {
        val contentLabel: TextView = view.findViewById(R.id.content_label)
        val timeLabel: TextView = view.findViewById(R.id.time_label)
        val checkBox: CheckBoxLargeView = view.findViewById(R.id.checkbox)
    }
}
