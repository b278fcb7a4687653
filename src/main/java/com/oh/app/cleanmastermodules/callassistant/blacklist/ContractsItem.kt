/*
 * A selectable contact row for the import list. It holds a name, a phone number and a selected
 * flag that the activity flips and bindViewHolder displays.
 */
package com.oh.app.cleanmastermodules.callassistant.blacklist

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import core.app.module.common.FlexibleItem

import com.oh.app.R
import com.oh.app.view.ThreeStateView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class ContractsItem(val name: String, val phoneNumber: String) : FlexibleItem<RecyclerView.ViewHolder>() {

    var selected: Boolean = false

    /**
     * Equality is by identity, so two items with the same name and number are still different
     * rows.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    /**
     * Every instance returns the same hash, which stays consistent with identity equals.
     */
    override fun hashCode(): Int {
        return ContractsItem::class.java.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.call_assistant_import_numbers_item
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): RecyclerView.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>?, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        (holder as ViewHolder).apply {
            titleLabel.text = name
            subtitleLabel.text = phoneNumber
            // State 0 is shown for a selected row and 1 otherwise.
            threeStateView.setState(if (selected) 0 else 1)
        }
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter, false) {
        /**
         * Views are looked up once per holder and reused whenever the row is rebound.
         */
        val titleLabel: TextView = itemView.findViewById(R.id.title_label)
        val subtitleLabel: TextView = itemView.findViewById(R.id.subtitle_label)
        val threeStateView: ThreeStateView = itemView.findViewById(R.id.three_state_view)
    }
}
