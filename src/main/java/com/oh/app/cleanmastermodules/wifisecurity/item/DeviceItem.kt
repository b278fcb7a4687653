/*
 * Renders one network device row with its name, its address after a decoded prefix, a label shown
 * only when isMyDevice is true, and an icon picked from the type code. All values are fixed at
 * construction and copied into the holder's views on each bind.
 */
package com.oh.app.cleanmastermodules.wifisecurity.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import common.app.module.core.FlexibleItem
import core.app.module.common.StringDecoder
import com.oh.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class DeviceItem(val type: Int, val name: String, val ip: String, val isMyDevice: Boolean) :
        FlexibleItem<DeviceItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_wifi_security_device

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        holder.deviceNameLabel.text = name
        holder.deviceIpLabel.text = StringDecoder.decode("") + ip
        // Both branches are set because holders are reused. GONE also removes the label's space
        // from the layout.
        holder.myDeviceLabel.visibility = if (isMyDevice) View.VISIBLE else View.GONE

        // Type 0 uses the phone drawable, 1 the PC drawable and 2 the unknown one. Any other value
        // sets no image, so the view keeps what it last showed. For example, type 5 on a reused
        // holder keeps the earlier row's icon.
        when (type) {
            0 -> holder.iconImageView.setImageResource(R.drawable.svg_wifi_security_detail_phone)
            1 -> holder.iconImageView.setImageResource(R.drawable.svg_wifi_security_detail_pc)
            2 -> holder.iconImageView.setImageResource(R.drawable.svg_wifi_security_detail_unknown)
        }
    }

    /**
     * Identity equality means rows with the same fields are still separate items.
     */
    override fun equals(other: Any?): Boolean = this === other

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {

        val deviceNameLabel: TextView = view.findViewById(R.id.device_name_label)
        val myDeviceLabel: TextView = view.findViewById(R.id.my_device_label)
        val deviceIpLabel: TextView = view.findViewById(R.id.device_ip_label)
        val iconImageView: ImageView = view.findViewById(R.id.icon_image_view)

    }

}
