/*
 * Builds a collapsible list header that shows a device count above DeviceItem children in a
 * FlexibleAdapter list. The adapter gets the children from getSubItems and reads and writes the
 * open state through isExpanded and setExpanded. A tap goes to the expandable holder first, and
 * the arrow icon is then picked from the flag that call leaves behind.
 */
package com.oh.app.cleanmastermodules.wifisecurity.item

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import core.app.module.common.ArrayUtils
import common.app.modules.core.ExpandableItem
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DeviceHeader(val deviceNum: Int) :
        ExpandableItem<DeviceHeader.ViewHolder, DeviceItem>() {

    /**
     * Starts true, so the children show until the first tap collapses them.
     */
    private var isExpanded: Boolean = true
    /**
     * getSubItems hands out this same list, so rows added here are the children the adapter sees.
     * The label shows deviceNum, which does not follow this list's size.
     */
    val deviceItems: MutableList<DeviceItem> = mutableListOf()

    override fun getLayoutRes(): Int = R.layout.header_wifi_security_device

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>?): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // The count fills the format placeholder of the string resource. For example, deviceNum 3
        // puts 3 in that slot.
        holder.deviceNumLabel.text = String.format(ArrayUtils.getString(R.string.wifi_security_wifi_connect_device_num),
                deviceNum)
        // Set on every bind so that a recycled holder's listener refers to the header now bound to
        // it.
        holder.itemView.setOnClickListener { onHeaderClick(holder, this, it) }
    }

    override fun getSubItems(): MutableList<DeviceItem> = deviceItems

    override fun getExpansionLevel(): Int = 0

    override fun isExpanded(): Boolean = isExpanded

    override fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
    }

    /**
     * Identity only, so two headers with equal counts stay distinct items.
     */
    override fun equals(other: Any?): Boolean = this === other

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter) {

        val deviceNumLabel: TextView = view.findViewById(R.id.device_num_label)
        val arrowImageView: AppCompatImageView = view.findViewById(R.id.arrow_image_view)

    }

    companion object {

        // Toggles the section and points the arrow to match the new state.
        private fun onHeaderClick(holder: ViewHolder, header: DeviceHeader, view: View) {
            holder.onClick(view)
            holder.arrowImageView.setImageResource(if (header.isExpanded) R.drawable.svg_arrow_down else R.drawable.svg_arrow_up)
        }

    }

}
