// Stand-in for Umeng's common SDK (not served here): only getMac, the Wi-Fi MAC address of the device.
package com.umeng.commonsdk.statistics.common

import android.content.Context
import android.net.wifi.WifiManager

object DeviceConfig {
    @JvmStatic
    fun getMac(context: Context): String? =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress
}
