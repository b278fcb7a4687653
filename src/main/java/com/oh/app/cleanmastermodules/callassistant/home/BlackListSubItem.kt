/*
 * Represents one blacklist row in a FlexibleAdapter list: it supplies its layout, builds a
 * ViewHolder that looks up the call and remove labels once, and wires both labels to an optional
 * ActionListener on each bind. Each click passes the item itself back, so the listener can tell
 * which row was acted on.
 */
package com.oh.app.cleanmastermodules.callassistant.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core.app.modules.common.FlexibleItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 *
 * Description: 黑名单item
 */
class BlackListSubItem : FlexibleItem<RecyclerView.ViewHolder>() {

	/**
	 * The field is read when a label is clicked, not when the row is bound. A listener set or
	 * replaced after binding still gets clicks, and while it is null the clicks do nothing.
	 */
	var listener: ActionListener? = null

	override fun equals(other: Any?): Boolean {
		return this === other
	}

	/**
	 * All instances share one hash while equality is by identity, so two rows are equal only when
	 * they are the same object.
	 */
	override fun hashCode(): Int {
		return BlackListSubItem::class.java.hashCode()
	}

	override fun createViewHolder(
		view: View,
		adapter: FlexibleAdapter<*>?
	): RecyclerView.ViewHolder {
		return ViewHolder(
			view,
			adapter
		)
	}

	override fun bindViewHolder(
		adapter: FlexibleAdapter<*>?,
		holder: RecyclerView.ViewHolder,
		position: Int,
		payloads: MutableList<Any?>?
	) {
		val viewHolder = holder as ViewHolder
		viewHolder.callLabel.setOnClickListener { listener?.onCallClick(this) }
		viewHolder.removeLabel.setOnClickListener { listener?.onRemoveClick(this) }
	}

	override fun getLayoutRes(): Int {
		return R.layout.call_assistant_black_list_sub_item
	}

	interface ActionListener {

		fun onCallClick(item: BlackListSubItem)

		fun onRemoveClick(item: BlackListSubItem)

	}

	class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) :
		FlexibleViewHolder(view, adapter, false) {

		val callLabel: TextView = view.findViewById(R.id.call_label)
		val removeLabel: TextView = view.findViewById(R.id.remove_label)

	}

}
