/*
 * Shows one title and content pair as a child row under NetworkDetailHeader, copying both strings
 * into their labels on every bind.
 */
package com.oh.app.cleanmastermodules.wifisecurity.item

import android.view.View
import android.widget.TextView
import common.app.module.core.FlexibleItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class NetworkDetailItem(val title: String, val content: String) : FlexibleItem<NetworkDetailItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_wifi_security_network_detail

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        holder.titleLabel.text = title
        holder.contentLabel.text = content
    }

    /**
     * Identity equality keeps two rows with the same title and content distinct for the adapter.
     */
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Both labels are looked up once when the holder is created, so binding only sets text.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {

        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val contentLabel: TextView = view.findViewById(R.id.content_label)

    }

}
