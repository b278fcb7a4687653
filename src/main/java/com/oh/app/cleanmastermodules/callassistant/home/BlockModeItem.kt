/*
 * Holds one blocking-mode row: a fixed title and subtitle, plus a mutable checked flag that the
 * fragment and ToggleClickListener set and that each bind copies into the row's switch.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import core.app.modules.common.FlexibleItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 *
 * Description: BlockMode item
 */
class BlockModeItem(val title: String , val subtitle: String) : FlexibleItem<RecyclerView.ViewHolder>() {

    /**
     * Starts off. The item never loads or saves this value; its callers read and write the
     * matching preference.
     */
    var checked: Boolean = false

	override fun equals(other: Any?): Boolean {
		return this === other
	}

	/**
	 * All instances hash alike and compare by identity, so rows with the same text stay distinct
	 * items.
	 */
	override fun hashCode(): Int {
		return BlockModeItem::class.java.hashCode()
	}

	override fun createViewHolder(
		view: View,
		adapter: FlexibleAdapter<*>?
	): RecyclerView.ViewHolder {
		return ViewHolder(view, adapter)
	}

	override fun bindViewHolder(
		adapter: FlexibleAdapter<*>?,
		holder: RecyclerView.ViewHolder,
		position: Int,
		payloads: MutableList<Any?>?
	) {
		val viewHolder = holder as ViewHolder
		viewHolder.titleLabel.text = title
        viewHolder.subtitleLabel.text = subtitle
		// The switch is set from checked on every bind, which is how a toggled value reaches the
		// screen after notifyItemChanged.
		viewHolder.toggleSwitch.isChecked = checked
	}

	override fun getLayoutRes(): Int {
		return R.layout.call_assistant_block_mode_item
	}

	class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) :
		FlexibleViewHolder(view, adapter, false) {

		val titleLabel: TextView = view.findViewById(R.id.title_label)
        val subtitleLabel: TextView = view.findViewById(R.id.subtitle_label)
		val toggleSwitch: SwitchCompat = view.findViewById(R.id.toggle_switch_view)

	}

}
