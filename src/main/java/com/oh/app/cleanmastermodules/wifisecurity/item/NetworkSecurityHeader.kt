/*
 * Provides the collapsible header over NetworkSecurityItem rows in a FlexibleAdapter list, and
 * binds no text of its own. Children come from getSubItems. The open state lives in a private flag
 * that the adapter reads and sets through isExpanded and setExpanded. A tap first runs the
 * expandable holder's click handling and then sets the arrow from that flag.
 */
package com.oh.app.cleanmastermodules.wifisecurity.item

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import common.app.modules.core.ExpandableItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class NetworkSecurityHeader :
        ExpandableItem<NetworkSecurityHeader.ViewHolder, NetworkSecurityItem>() {

    /**
     * True at construction, so the security rows start expanded.
     */
    private var isExpanded: Boolean = true
    /**
     * getSubItems returns this very list, so the adapter sees whatever is added here.
     */
    val items: MutableList<NetworkSecurityItem> = mutableListOf()

    override fun getLayoutRes(): Int = R.layout.header_wifi_security_network_security

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // Rebound each time so that a reused holder calls back with this header rather than the
        // one it held before.
        holder.itemView.setOnClickListener { onHeaderClick(holder, this, it) }
    }

    override fun getSubItems(): MutableList<NetworkSecurityItem> = items

    override fun getExpansionLevel(): Int = 0

    override fun isExpanded(): Boolean = isExpanded

    override fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
    }

    /**
     * Compared by identity, so each header instance is its own item.
     */
    override fun equals(other: Any?): Boolean = this === other

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {

        val arrowImageView: AppCompatImageView = view.findViewById(R.id.arrow_image_view)

    }

    companion object {

        // Toggles the section and points the arrow to match the new state.
        private fun onHeaderClick(holder: ViewHolder, header: NetworkSecurityHeader, view: View) {
            holder.onClick(view)
            holder.arrowImageView.setImageResource(if (header.isExpanded) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)
        }
    }

}
