/*
 * A RecyclerView row for one blocked notification, driven by FlexibleAdapter: the item holds a
 * BlockedNotification and a checked flag, creates a ContentViewHolder that looks up the row's
 * child views, and bindViewHolder fills them from that data. Checkbox changes come back through
 * the companion handler, which writes the new state into the item before forwarding it to
 * checkedChangeListener. Because of this, the item rather than the recycled view keeps the
 * selection. Equality and hashing use only the notification id, so two items for the same
 * notification count as the same row.
 */
package com.oh.app.cleanmastermodules.notificationorganizer.item

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import core.app.module.common.BlockedNotification
import core.app.module.common.FlexibleItem
import core.app.module.common.StringDecoder

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseApplication

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class OrganizerListContentItem(var notificationInfo: BlockedNotification, var checked: Boolean) : FlexibleItem<RecyclerView.ViewHolder>() {
    /**
     * Optional external callback, invoked after the item's own checked flag is updated; when null,
     * only the item's flag changes.
     */
    var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    var bound = false

    init {
        // Rows start as not draggable, not swipeable and visible.
        isDraggable = false
        isSwipeable = false
        isHidden = false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // The exact-class check means a subclass instance is never equal, even with the same id.
        if (other.javaClass != OrganizerListContentItem::class.java) return false
        return if (other is OrganizerListContentItem) {
            // Identity is the notification id alone; title, content and checked state are ignored.
            notificationInfo.id == other.notificationInfo.id
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Hashes the same id that equals compares, keeping the two consistent.
        return notificationInfo.id.hashCode()
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ContentViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ContentViewHolder
        // When the package name matches the decoded constant, a bundled drawable is shown instead
        // of the installed app's icon from OptPackageManager.
        if (StringDecoder.decode("") == notificationInfo.packageName) {
            holder.iconView.setImageDrawable(BaseApplication.getContext().resources.getDrawable(R.drawable.svg_guide_notification_icon))
        } else {
            holder.iconView.setImageDrawable(OptPackageManager.getIcon(notificationInfo.packageName))
        }
        holder.titleView.text = notificationInfo.title
        // TextUtils.isEmpty is true for null or "", and GONE removes the line's space entirely, so
        // title-only rows stay compact.
        if (TextUtils.isEmpty(notificationInfo.content)) {
            holder.contentView.visibility = View.GONE
        } else {
            holder.contentView.visibility = View.VISIBLE
            holder.contentView.text = notificationInfo.content
        }
        // Holders are recycled, so the old listener must be detached first; otherwise setting
        // isChecked would fire the previous item's listener and overwrite that item's flag.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = checked
        // The lambda captures this item, so a recycled holder always reports to whichever item
        // bound it last.
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            handleCheckedChanged(this@OrganizerListContentItem, buttonView, isChecked)
        }
        if (!bound) {
            bound = true
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_organizer_list_content_item
    }

    class ContentViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, false) {
        /**
         * Each lookup throws at holder creation if the layout lacks the id, so
         * layout_organizer_list_content_item must contain all of them.
         */
        val checkBox: CheckBox = itemView.findViewById(R.id.check_box) ?: throw NullPointerException(StringDecoder.decode(""))
        val iconView: ImageView = itemView.findViewById(R.id.icon_image_view) ?: throw NullPointerException(StringDecoder.decode(""))
        val titleView: TextView = itemView.findViewById(R.id.title_text_view) ?: throw NullPointerException(StringDecoder.decode(""))
        val contentView: TextView = itemView.findViewById(R.id.content_text_view) ?: throw NullPointerException(StringDecoder.decode(""))

        init {
            val frontView: ViewGroup = itemView.findViewById(R.id.front_view) ?: throw NullPointerException(StringDecoder.decode(""))
        }
    }

    companion object {
        private fun handleCheckedChanged(item: OrganizerListContentItem, buttonView: CompoundButton, isChecked: Boolean) {
            // The item is updated before the listener runs, so the listener can read the new state
            // from the item.
            item.checked = isChecked
            item.checkedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
