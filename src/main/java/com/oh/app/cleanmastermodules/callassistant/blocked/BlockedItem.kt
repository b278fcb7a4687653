/*
 * One blocked-call row, wrapping a stored BlockedData.Item along with a selected flag that the
 * history screen toggles and reads. Binding shows the caller's name or number, the number itself,
 * the block time already formatted and a three-state view for the selection. As with the header,
 * the hash is shared by every instance and equality is by identity, so each row is a distinct
 * item.
 */
package com.oh.app.cleanmastermodules.callassistant.blocked

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import common.app.module.core.FlexibleItem
import common.app.module.core.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.data.BlockedData
import com.oh.app.view.ThreeStateView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.text.SimpleDateFormat
import java.util.Date

class BlockedItem(val data: BlockedData.Item) : FlexibleItem<BlockedItem.ViewHolder>() {
    /**
     * The block time is formatted only once, when the item is built, and the same text is reused
     * on every bind.
     */
    @SuppressLint("SimpleDateFormat")
    private val formattedDate = SimpleDateFormat(StringHelper.decode("")).format(Date(data.blockTime))
    var selected = false

    override fun hashCode(): Int {
        return BlockedItem::class.java.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.call_assistant_blocked_history_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder? {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: List<Any?>?) {
        // If the name is null or empty, the title shows the phone number, so that row then shows
        // the number on both lines.
        holder.titleLabel.text = if (TextUtils.isEmpty(data.name)) data.phoneNumber else data.name
        holder.subtitleLabel.text = data.phoneNumber
        holder.dateLabel.text = formattedDate
        // The view goes to state 0 when the row is selected and to state 1 otherwise; binding
        // again after a toggle is what updates it.
        holder.threeStateView.setState(if (selected) 0 else 1)
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter,
            false) {
        internal val titleLabel: TextView = view.findViewById(R.id.title_label)
        internal val subtitleLabel: TextView = view.findViewById(R.id.subtitle_label)
        internal val dateLabel: TextView = view.findViewById(R.id.date_label)
        internal val threeStateView: ThreeStateView = view.findViewById(R.id.three_state_view)

    }
}
