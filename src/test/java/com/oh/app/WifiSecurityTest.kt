/*
 * Robolectric tests for the Wi-Fi security screens. WifiInfoStore's latency and speed URLs point
 * at a local MockWebServer, and a shadow WifiManager reports a fixed connection. Measurements run
 * on their own threads, so waitFor sleeps in real time while it advances the main looper. Private
 * companion methods of the scan and speed activities are reached through reflection and called
 * with real activity instances.
 */
package com.oh.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.SpeedRecorderInterceptor
import com.oh.app.cleanmastermodules.wifisecurity.WifiSecurityDetailActivity
import com.oh.app.cleanmastermodules.wifisecurity.WifiSecurityScanActivity
import com.oh.app.cleanmastermodules.wifisecurity.WifiSecurityTestSpeedActivity
import com.oh.app.cleanmastermodules.wifisecurity.item.DeviceHeader
import com.oh.app.cleanmastermodules.wifisecurity.item.NetworkDetailItem
import com.oh.app.cleanmastermodules.wifisecurity.view.PointerView
import core.app.module.common.ScanResultItem
import core.app.module.common.WifiInfoStore
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class WifiSecurityTest {
    /**
     * JUnit makes a new instance for each test, so each test starts and shuts down its own server.
     */
    private val server = MockWebServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // every download is 64 KB from this machine
        server.dispatcher = object : Dispatcher() {
            // Every request gets the same 65,536-byte body, so the byte count of any download is
            // known.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(ByteArray(65536)))
        }
        // Port 0 lets the system pick a free port; the URLs below are read back from the server.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // WifiInfoStore is static, so this text is emptied; openDetail can then tell when the scan
        // writes a new measurement.
        WifiInfoStore.averageLatencyText = ""
        WifiInfoStore.urls = listOf(server.url("/ping").toString())
        WifiInfoStore.testSpeedUrls = listOf(server.url("/speed").toString())
        shadowOf(context)
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID("HomeNet")
            setNetworkId(1)
            setLinkSpeed(72)
            setInetAddress(InetAddress.getByName("192.168.1.23"))
        }
        // The SSID, link speed and address set here are the values the detail list must show.
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Waits (in real time, the measurements run on their own threads) until [done], idling the main looper. */
    private fun waitFor(seconds: Int, done: () -> Boolean) {
        // Runs up to seconds × 10 rounds, each 100 ms of sleep plus 100 ms of looper time;
        // waitFor(15) allows 150 rounds. If done() is still false, the final assert fails the
        // test.
        repeat(seconds * 10) {
            if (done()) return
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue(done())
    }

    private fun openDetail(): WifiSecurityDetailActivity {
        val main = openMainEntry(context.getString(R.string.wifi_security_title))
        val scanIntent = shadowOf(main).nextStartedActivity
        assertEquals(WifiSecurityScanActivity::class.java.name, scanIntent.component!!.className)
        val scan = Robolectric.buildActivity(WifiSecurityScanActivity::class.java, scanIntent).setup().get()
        assertEquals("Scanning HomeNet", scan.findViewById<TextView>(R.id.scanning_subtitle_view).text.toString())
        // the 8 s scan animation, then the fade: the detail page opens
        idle(9)
        assertTrue(scan.isFinishing)
        val detailIntent: Intent = shadowOf(scan).nextStartedActivity
        assertEquals(WifiSecurityDetailActivity::class.java.name, detailIntent.component!!.className)
        // the download rate measured against the local server during the scan
        waitFor(15) { WifiInfoStore.averageLatencyText.isNotEmpty() }
        return Robolectric.buildActivity(WifiSecurityDetailActivity::class.java, detailIntent).setup().get()
    }

    @Test
    fun scanMeasuresSpeedAndOpensDetailList() {
        val detail = openDetail()
        assertTrue(WifiInfoStore.averageLatency > 0)
        val recycler = detail.findViewById<RecyclerView>(R.id.recycler_view)
        val items = (recycler.adapter as FlexibleAdapter<*>).currentItems
        // The row at position 0 holds the speed label and the test button.
        val speedLabel = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.network_speed_label)
        assertEquals("Network speed " + WifiInfoStore.averageLatencyText, speedLabel.text.toString())
        // the ARP table's name is hidden: the own device alone is listed
        val devices = items.filterIsInstance<DeviceHeader>().single()
        assertEquals(1, devices.deviceNum)
        assertTrue(devices.deviceItems.single().isMyDevice)
        val details = items.filterIsInstance<NetworkDetailItem>().map { it.content }
        // These are the three values set in setUp.
        assertTrue(details.containsAll(listOf("HomeNet", "72", "192.168.1.23")))
    }

    @Test
    fun speedTestDownloadsFromLocalServerAndMovesDial() {
        val detail = openDetail()
        val recycler = detail.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.test_speed_button).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(WifiSecurityTestSpeedActivity::class.java.name, intent.component!!.className)
        val test = Robolectric.buildActivity(WifiSecurityTestSpeedActivity::class.java, intent).setup().get()
        // 5 s of download readings, one each 100 ms
        waitFor(15) { WifiInfoStore.downloadSpeedRecords.size == 50 }
        // Delivers the UI updates that the readings posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WifiInfoStore.downloadSpeedRecords.last() > 0)
        assertTrue(test.findViewById<TextView>(R.id.download_speed_num_label).text.toString() != "0")
        val pointer = test.findViewById<PointerView>(R.id.dash_pointer)
        assertTrue(pointer.rotation > pointer.startAngle)
    }

    @Test
    fun arpTableUnreadableLeavesNoStaleDevices() {
        // A stale entry from earlier; reading the table must clear it.
        WifiInfoStore.scanResults.add(ScanResultItem("192.168.1.9", "52:54:00:12:34:56", "", ""))
        // The Kotlin companion lives in a static field named Companion, and the private method is
        // opened through reflection.
        val companion = WifiSecurityScanActivity::class.java.getDeclaredField("Companion").apply { isAccessible = true }.get(null)
        val readArpTable = companion.javaClass.getDeclaredMethod("readArpTable", CountDownLatch::class.java,
            WifiSecurityScanActivity::class.java).apply { isAccessible = true }
        val latch = CountDownLatch(1)
        readArpTable.invoke(companion, latch, Robolectric.buildActivity(WifiSecurityScanActivity::class.java).get())
        // The latch reaches zero even though no table was read.
        assertEquals(0L, latch.count)
        assertTrue(WifiInfoStore.scanResults.isEmpty())
        // A MAC with the 52:54:00 prefix gets a vendor name, while an unknown prefix gets an empty
        // string.
        assertEquals("QEMU", WifiInfoStore.vendorOf("52:54:00:ab:cd:ef"))
        assertEquals("", WifiInfoStore.vendorOf("AA:BB:CC:00:00:01"))
    }

    @Test
    fun speedIsCountedPerUrlAndMappedOnTheDial() {
        val bytes = HashMap<HttpUrl, Long>()
        // The network interceptor adds each response's byte count into the map under its URL.
        val client = OkHttpClient.Builder().addNetworkInterceptor(SpeedRecorderInterceptor(bytes)).build()
        val call = client.newCall(Request.Builder().url(server.url("/speed")).build())
        WifiInfoStore.download(call)
        // One download from /speed records its 65,536 bytes.
        assertEquals(mapOf(server.url("/speed") to 65536L), bytes)

        val companion = WifiSecurityTestSpeedActivity::class.java.getDeclaredField("Companion").get(null)
        val speedToAngle = companion.javaClass.getDeclaredMethod("speedToAngle", WifiSecurityTestSpeedActivity::class.java,
            Long::class.javaPrimitiveType).apply { isAccessible = true }
        val activity = Robolectric.buildActivity(WifiSecurityTestSpeedActivity::class.java).get()
        // 0, 450 × 1024, 1 × 1024², 5 × 1024² and 100 × 1024² map to 0°, 135°, 180°, 225° and 270°
        // on the dial.
        val angles = listOf(0L, 450L * 1024, 1024L * 1024, 5L * 1024 * 1024, 100L * 1024 * 1024)
            .map { speedToAngle.invoke(companion, activity, it) as Float }
        assertEquals(listOf(0f, 135f, 180f, 225f, 270f), angles)
    }
}
