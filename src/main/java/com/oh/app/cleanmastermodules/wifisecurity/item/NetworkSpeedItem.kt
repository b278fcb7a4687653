/*
 * Displays a network speed row whose button opens WifiSecurityTestSpeedActivity. Binding puts the
 * speed text into a string resource and attaches the button listener. The companion's click
 * handler starts the activity from the button's context and then logs an event.
 */
package com.oh.app.cleanmastermodules.wifisecurity.item

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import core.app.module.common.ArrayUtils
import core.app.module.common.EventLogger
import common.app.module.core.FlexibleItem
import core.app.module.common.StringDecoder
import com.oh.app.R
import com.oh.app.cleanmastermodules.wifisecurity.WifiSecurityTestSpeedActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

class NetworkSpeedItem(val speed: String) : FlexibleItem<NetworkSpeedItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_wifi_security_network_speed

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
            adapter: FlexibleAdapter<*>?, holder: ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        // The speed string fills the resource's format placeholder as given, with no unit or
        // number handling here.
        holder.networkSpeedLabel.text =
                String.format(ArrayUtils.getString(R.string.wifi_security_wifi_network_speed), speed)
        // Reattached on each bind so that a reused holder's button always runs the launch below.
        holder.testSpeedButton.setOnClickListener { onTestSpeedClick(holder, it) }
    }

    override fun equals(other: Any?): Boolean = this === other

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {

        val networkSpeedLabel: TextView = view.findViewById(R.id.network_speed_label)
        val testSpeedButton: Button = view.findViewById(R.id.test_speed_button)

    }

    companion object {

        private fun onTestSpeedClick(holder: ViewHolder, view: View) {
            // The intent is built and started with the context of the button that was tapped.
            holder.testSpeedButton.context.startActivity(Intent(holder.testSpeedButton.context,
                    WifiSecurityTestSpeedActivity::class.java))
            // Logged after the start request, with null as the second argument.
            EventLogger.logEvent(StringDecoder.decode(""), null)
        }

    }

}
