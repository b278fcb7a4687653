/*
 * Answers questions about the current Wi-Fi link through WifiManager and keeps what the security
 * check gathers in copy-on-write lists and volatile fields. It also drives the check's traffic:
 * pingCall runs an OkHttp call to completion and drains its body so the bytes are counted. Both
 * URL lists fall back to resource arrays whenever nothing was set.
 */
package core.app.module.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.framework.app.base.BaseApplication
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okio.Buffer

/**
 * The Wi-Fi connection, the devices the security check found and the speeds it measured. The download URLs are a
 * setting (string arrays `wifi_security_ping_urls`, `wifi_security_test_speed_urls`), or what is set here.
 */
object WifiInfoStore {
    private val context: Context get() = BaseApplication.getContext()

    val wifiManager: WifiManager get() = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    val scanResults: MutableList<ScanResultItem> = CopyOnWriteArrayList()

    val safeBssids: Set<String> = emptySet()

    val riskyBssids: Set<String> = emptySet()

    /** Bytes per second downloaded during the check, and the same as text. */
    @Volatile var averageLatency = 0L
    @Volatile var averageLatencyText = ""

    val downloadSpeedRecords: MutableList<Long> = CopyOnWriteArrayList()

    /**
     * Empty means unset: assigning an empty list brings back the resource array, which is read
     * afresh on every access.
     */
    var urls: List<String> = emptyList()
        get() = field.ifEmpty { context.resources.getStringArray(R.array.wifi_security_ping_urls).toList() }

    var testSpeedUrls: List<String> = emptyList()
        get() = field.ifEmpty { context.resources.getStringArray(R.array.wifi_security_test_speed_urls).toList() }

    fun hasPermission() = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

    /**
     * WifiManager wraps SSIDs that decode as text in double quotes. removeSurrounding strips one
     * pair, and a name without quotes passes through.
     */
    fun ssid(): String = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""

    /**
     * No connection info and networkId -1 both count as not connected.
     */
    fun isConnected() = (wifiManager.connectionInfo?.networkId ?: -1) != -1

    fun localIp(): String {
        val ip = wifiManager.connectionInfo?.ipAddress ?: 0
        return String.format(Locale.US, "%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
    }

    /** The maker named by the first three bytes of [mac] (string array `wifi_security_mac_vendors`), else "". */
    fun vendorOf(mac: String): String {
        // Eight characters cover three bytes with separators, as in "AA:BB:CC". Entries are
        // matched as prefix, '=' and maker, so "AA:BB:CC=Name" gives "Name". Lowercase hex still
        // matches because it is uppercased first.
        val prefix = mac.uppercase(Locale.US).take(8) + "="
        return context.resources.getStringArray(R.array.wifi_security_mac_vendors)
            .firstOrNull { it.startsWith(prefix) }?.substring(prefix.length) ?: ""
    }

    /** Runs [call] and reads its whole body (the interceptors count it); a failed or cancelled call ends it. */
    fun pingCall(call: Call) {
        try {
            // use closes the response, which also happens on the early return when there is no
            // body.
            call.execute().use { response ->
                val source = response.body?.source() ?: return
                val buffer = Buffer()
                // Reads chunks of up to 8192 bytes and clears the buffer each time, so memory
                // stays bounded however long the body is. read returns -1 at the end.
                while (source.read(buffer, 8192) != -1L) buffer.clear()
            }
        } catch (e: IOException) {
        }
    }

    fun download(call: Call) = pingCall(call)
}
