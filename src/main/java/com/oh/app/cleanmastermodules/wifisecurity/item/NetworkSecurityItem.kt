/*
 * Shows a single title line as a child row beneath NetworkSecurityHeader.
 */
package com.oh.app.cleanmastermodules.wifisecurity.item

import android.view.View
import android.widget.TextView
import common.app.module.core.FlexibleItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class NetworkSecurityItem(val title: String) : FlexibleItem<NetworkSecurityItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_wifi_security_network_security

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        // This is the only bound field. It is set on every bind because the holder may have shown
        // another row.
        holder.titleLabel.text = title
    }

    /**
     * Identity equality means two rows with the same title are still separate items.
     */
    override fun equals(other: Any?): Boolean = this === other

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {

        val titleLabel: TextView = view.findViewById(R.id.title_label)

    }

}
