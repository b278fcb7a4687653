/*
 * Builds a Wi-Fi security detail screen: it may show a full-screen native ad over the content,
 * then lists speed, nearby devices, security checks and, when connected, connection details in a
 * RecyclerView. All data is read from WifiInfoStore inside onCreate, turned into header/child
 * items, and handed to a FlexibleAdapter. Whether the ad container holds views decides how back
 * and home behave: the first press fades the ad out, and a later press leaves. The scan time is
 * saved and one event with bucketed device-count and speed values is logged.
 */
package com.oh.app.cleanmastermodules.wifisecurity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import core.app.module.common.EventLogger
import core.app.module.common.MenuItemHelper
import core.app.module.common.PreferenceStore
import core.app.module.common.ScanTimeRecorder
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringDecoder
import core.app.module.common.WifiInfoStore

import com.oh.ad.core.base.OhNativeAd
import com.oh.ad.core.feature.OhAdFlashButton
import com.oh.ad.core.nativead.OhNativeAdManager
import com.oh.ad.core.nativead.OhNativeAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.wifisecurity.item.DeviceHeader
import com.oh.app.cleanmastermodules.wifisecurity.item.DeviceItem
import com.oh.app.cleanmastermodules.wifisecurity.item.NetworkDetailHeader
import com.oh.app.cleanmastermodules.wifisecurity.item.NetworkDetailItem
import com.oh.app.cleanmastermodules.wifisecurity.item.NetworkSecurityHeader
import com.oh.app.cleanmastermodules.wifisecurity.item.NetworkSecurityItem
import com.oh.app.cleanmastermodules.wifisecurity.item.NetworkSpeedItem
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import com.umeng.commonsdk.statistics.common.DeviceConfig

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

class WifiSecurityDetailActivity : BaseAppCompatActivity() {

    /**
     * Kept so the ad can be released when it is replaced and again in onDestroy.
     */
    var nativeAd: OhNativeAd? = null

    lateinit var toolbarContainer: ViewGroup
    lateinit var adContainer: ViewGroup
    /**
     * All three are set in onCreate; adContainer is set first because the ad block adds its view
     * to it before the rest of the layout is wired.
     */
    lateinit var mainContentView: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_security_detail)

        // The ad block below adds its view to this container
        adContainer = findViewById(R.id.ad_container_layout)

        val adPlacement = StringDecoder.decode("")
        val adSource = StringDecoder.decode("")
        val adAnalytics = AdAnalytics(adPlacement, adSource)
        adAnalytics.logRequest()
        // Asks for at most one ad; when the list is empty nothing is added, so adContainer stays
        // childless and back and home act as on a plain screen.
        val nativeAds = OhNativeAdManager.fetch(StringDecoder.decode(""), 1)
        if (nativeAds.isNotEmpty()) {
            nativeAd?.release()
            nativeAd = nativeAds[0]

            val adViewConfig = OhNativeAdView.ViewBinder(R.layout.common_full_screen_ad_layout)
            adViewConfig.titleLabel = R.id.title_label
            adViewConfig.subtitleLabel = R.id.subtitle_label
            adViewConfig.littleIconView = R.id.little_icon_view
            adViewConfig.bigImageView = R.id.big_image_view
            adViewConfig.flashButton = R.id.flash_button
            adViewConfig.adChoiceContainer = R.id.ad_choice_container
            val adView = OhNativeAdView(this, adViewConfig)
            // The close view sits inside the ad layout, so it is only found once the ad view has
            // inflated its content.
            adView.getAdContentView()?.findViewById<View>(R.id.close_view)?.setOnClickListener {
                onCloseClicked(this, it)
            }
            nativeAd?.nativeAdClickedAction = {
                EventLogger.logEvent(StringDecoder.decode(""), null)
                adAnalytics.logClick()
            }
            adContainer.addView(adView)
            adView.fillNativeAd(nativeAds[0])

            // The repeat count and flash are set only when the action view is an OhAdFlashButton;
            // any other view type is left as it is.
            val flashButton = adView.getAdActionView<View>()
            if (flashButton is OhAdFlashButton) {
                flashButton.setRepeatCount(5)
                flashButton.startFlash()
            }

            // The show is logged only after the ad has been added and filled, so a missing ad logs
            // a request but no show.
            EventLogger.logEvent(StringDecoder.decode(""), null)
            adAnalytics.logShow()
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        mainContentView = findViewById(R.id.main_content_view)
        toolbarContainer = findViewById(R.id.toolbar_container)

        val statusBarHelper = StatusBarHelper.from(this)
        statusBarHelper.setTranslucent()
        statusBarHelper.setLightStatus()

        // A translucent status bar lets content draw beneath it, so both views are pushed down by
        // its height.
        mainContentView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        toolbarContainer.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        val wifiNameLabel: TextView = findViewById(R.id.wifi_name_label)

        // The service is cast to ConnectivityManager; a null result counts as not connected.
        val connectivityManager = BaseApplication.getContext().getSystemService(StringDecoder.decode("")) as ConnectivityManager?
        val isConnected = if (connectivityManager != null) {
            // From API 23 the active network's capabilities are checked for the Wi-Fi transport;
            // older devices fall back to the deprecated NetworkInfo type and connected flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork
                if (network != null) {
                    connectivityManager.getNetworkCapabilities(network)?.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI) ?: false
                } else {
                    false
                }
            } else {
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI
            }
        } else {
            false
        }
        if (isConnected) {
            // The label text is filled only on this check; its visibility is set later by the
            // separate WifiInfoStore.isConnected() test.
            wifiNameLabel.text = getString(R.string.wifi_security_wifi_name, WifiInfoStore.ssid())
        }

        val itemList = mutableListOf<IFlexible<*>>()

        val networkSpeedItem = NetworkSpeedItem(WifiInfoStore.averageLatencyText)
        itemList.add(networkSpeedItem)

        // The count is one more than the scan results because the phone itself is listed first.
        val deviceHeader = DeviceHeader(1 + WifiInfoStore.scanResults.size)
        // The local device always gets status 0 and the true flag, which no scanned device gets.
        deviceHeader.deviceItems.add(DeviceItem(0,
            Build.MODEL,
            WifiInfoStore.localIp(), true))
        for (scanResult in WifiInfoStore.scanResults) {
            // The branches run in order, so a device whose host name matches either decoded name,
            // or whose MAC is in safeBssids, gets 1 even if it is also in riskyBssids; only
            // unmatched devices in riskyBssids get 0, and all others get 2.
            deviceHeader.deviceItems.add(DeviceItem(when {
                scanResult.hostName.equals(StringDecoder.decode(""), true) ||
                        scanResult.hostName.equals(StringDecoder.decode(""), true) ||
                        WifiInfoStore.safeBssids.contains(scanResult.mac) -> 1
                WifiInfoStore.riskyBssids.contains(scanResult.mac) -> 0
                else -> 2
            },
                if (scanResult.hostName.isNotEmpty()) {
                    scanResult.hostName
                } else if (scanResult.mac.isNotEmpty()) {
                    scanResult.mac
                } else {
                    StringDecoder.decode("")
                },
                scanResult.ip, false))
        }
        itemList.add(deviceHeader)

        val securityHeader = NetworkSecurityHeader()
        securityHeader.items.add(NetworkSecurityItem(StringDecoder.decode("")))
        securityHeader.items.add(NetworkSecurityItem(StringDecoder.decode("")))
        securityHeader.items.add(NetworkSecurityItem(StringDecoder.decode("")))
        securityHeader.items.add(NetworkSecurityItem(StringDecoder.decode("")))
        itemList.add(securityHeader)

        if (WifiInfoStore.isConnected()) {
            wifiNameLabel.visibility = View.VISIBLE

            val detailHeader = NetworkDetailHeader()
            detailHeader.items.add(NetworkDetailItem(StringDecoder.decode(""), WifiInfoStore.ssid()))
            // calculateSignalLevel with 101 levels maps RSSI to 0..100, so it reads as a
            // percentage, e.g. "73%".
            detailHeader.items.add(NetworkDetailItem(StringDecoder.decode(""),
                "${WifiManager.calculateSignalLevel(WifiInfoStore
                    .wifiManager.connectionInfo.rssi, 101)}%"))
            var securityType = ""
            WifiInfoStore.wifiManager.connectionInfo
            // The loop stops at the first configured network whose SSID equals the current
            // connection's; if none matches, securityType stays an empty string.
            for (config in WifiInfoStore.wifiManager.configuredNetworks) {
                if (WifiInfoStore.wifiManager.connectionInfo.ssid == config.SSID) {
                    securityType = when {
                        // The allowedKeyManagement BitSet is tested at bit 1 first, then bits 2 or
                        // 3, then for a WEP key in slot 0, and the first true test wins.
                        config.allowedKeyManagement.get(1) -> StringDecoder.decode("")
                        config.allowedKeyManagement.get(2) || config.allowedKeyManagement.get(3) -> StringDecoder.decode("")
                        config.wepKeys[0] != null -> StringDecoder.decode("")
                        else -> StringDecoder.decode("")
                    }
                    break
                }
            }
            detailHeader.items.add(NetworkDetailItem(StringDecoder.decode(""), securityType))
            detailHeader.items.add(NetworkDetailItem(StringDecoder.decode(""),
                "${WifiInfoStore.wifiManager.connectionInfo.linkSpeed}${StringDecoder.decode("")}"))
            detailHeader.items.add(NetworkDetailItem(StringDecoder.decode(""), WifiInfoStore.localIp()))
            var macAddress = ""
            val context: Context = BaseApplication.getContext()
            // DeviceConfig.getMac may throw, so any Throwable is swallowed and the empty value
            // leads to the fallback below.
            try {
                val mac = DeviceConfig.getMac(context)
                if (mac != null) {
                    macAddress = mac
                }
            } catch (e: Throwable) {
                // fall back to the Wi-Fi connection info below
            }
            // TextUtils.isEmpty covers both a null result left as empty and an empty string from
            // getMac.
            if (TextUtils.isEmpty(macAddress)) {
                val connectionInfo: WifiInfo = WifiInfoStore.wifiManager.connectionInfo
                macAddress = connectionInfo.macAddress
            }
            detailHeader.items.add(NetworkDetailItem(StringDecoder.decode(""), macAddress))
            itemList.add(detailHeader)
        }

        // The header items carry their children; expandItemsAtStartUp opens the expandable headers
        // so the children show without a tap.
        val flexibleAdapter = FlexibleAdapter(itemList, null, false)
        flexibleAdapter.expandItemsAtStartUp()

        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView.adapter = flexibleAdapter

        val currentTimeMillis = System.currentTimeMillis()
        // Stores the current time as the last scan time under the ScanTimeRecorder key.
        PreferenceStore.getStore(ScanTimeRecorder.prefsFileName)
            .putLong(ScanTimeRecorder.lastScanTimeKey, currentTimeMillis)
        val devicesCount = 1 + WifiInfoStore.scanResults.size
        // Buckets the same count used for the device header, e.g. 7 scan results give 8 devices,
        // which falls in 6..10.
        val deviceCountRange = when (devicesCount) {
            in 0..5 -> StringDecoder.decode("")
            in 6..10 -> StringDecoder.decode("")
            in 11..50 -> StringDecoder.decode("")
            in 51..100 -> StringDecoder.decode("")
            else -> StringDecoder.decode("")
        }
        val downloadSpeed = WifiInfoStore.averageLatency
        // Buckets are in multiples of 1048576 with inclusive bounds, e.g. 3,000,000 lies in
        // 2097153..5242880, the third bucket; values above 50 × 1048576 or below 0 take the else
        // branch.
        val downloadSpeedRange = when (downloadSpeed) {
            in 0L..1048576L -> StringDecoder.decode("")
            in 1048577L..2 * 1048576L -> StringDecoder.decode("")
            in 2 * 1048576L + 1..5 * 1048576L -> StringDecoder.decode("")
            in 5 * 1048576L + 1..50 * 1048576L -> StringDecoder.decode("")
            else -> StringDecoder.decode("")
        }
        EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), deviceCountRange,
            StringDecoder.decode(""), downloadSpeedRange)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (MenuItemHelper.resolveId("", item)) {
            android.R.id.home -> {
                // Home finishes only while no ad view is in the container; the call still goes on
                // to the superclass either way.
                if (adContainer.childCount == 0) {
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // While an ad is shown, back fades it out instead of leaving; once the fade ends the
        // container is empty, so the next back leaves.
        if (adContainer.childCount > 0) {
            hideAdContainer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the held ad and clears the reference so it is not used after destruction.
        nativeAd?.release()
        nativeAd = null
    }

    fun hideAdContainer() {
        // Fades the container to transparent over 300 ms and only then clears it, so childCount
        // stays above zero while the fade runs.
        ViewCompat.animate(adContainer)
            .alpha(0f)
            .setDuration(300)
            .withEndAction { onAdContainerHidden(this) }
            .start()
    }

    private fun onAdContainerHidden(context: WifiSecurityDetailActivity) {
        // Removing the views is what makes back and home treat the ad as gone; the content is then
        // slid back to translationY 0 over 160 ms.
        context.adContainer.removeAllViews()
        ViewCompat.animate(context.mainContentView)
            .translationY(0f)
            .setDuration(160)
            .start()
    }

    /**
     * Closing the ad takes the same fade-and-clear path as pressing back while the ad is shown.
     */
    private fun onCloseClicked(context: WifiSecurityDetailActivity, view: View?) {
        context.hideAdContainer()
    }
}
