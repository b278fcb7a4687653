/*
 * Keeps game boost's settings in the game_boost preference store: the chosen games as one joined
 * string, a shortcut flag and the latency server. It lists installed apps that mark themselves as
 * games, and measures latency as the time to open a TCP connection.
 */
package core.app.misc.util

import android.content.pm.ApplicationInfo
import android.os.Build
import com.oh.app.packagemanager.OptPackageManager
import core.app.module.common.PreferenceStore
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** The games the user chose for game boost (one stored list), the known games and the network latency probe. */
object GameBoostManager {
    val preferences: PreferenceStore get() = PreferenceStore.getInstance("game_boost")

    /** Set once a launcher shortcut to game boost was added. */
    const val shortcutAddedKey = "shortcut_added"

    const val gamePackagesKey = "game_packages"

    /** The stored list is written with joinToString()'s separator. */
    const val separator = ", "

    /** "host:port" that [measureDelay] connects to. */
    const val delayServerKey = "delay_server"

    private const val defaultDelayServer = "connectivitycheck.gstatic.com:80"

    const val delayTimeoutMillis = 2000

    /**
     * Splits at ", ": a stored "a, b" gives [a, b], and an empty string, which splits to [""],
     * gives an empty list.
     */
    fun getGames(): List<String> =
        preferences.getString(gamePackagesKey, "")!!.split(separator).filter { it.isNotEmpty() }

    /** Installed apps that declare themselves games. */
    val ignoredPackages: Collection<String>
        get() {
            // Blocks the caller until OptPackageManager releases initLatch.
            OptPackageManager.initLatch.await()
            return OptPackageManager.packageMap.filterValues(::isGame).keys
        }

    /**
     * The game category exists from Android 8.0; the deprecated FLAG_IS_GAME covers older
     * declarations.
     */
    private fun isGame(info: ApplicationInfo): Boolean =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.category == ApplicationInfo.CATEGORY_GAME) ||
            @Suppress("DEPRECATION") (info.flags and ApplicationInfo.FLAG_IS_GAME != 0)

    /** Connects to the delay server and hands [callback] the time it took in ms, or [delayTimeoutMillis]. */
    fun measureDelay(callback: (Int) -> Unit) {
        val server = preferences.getString(delayServerKey, defaultDelayServer)!!
        // Elapsed nanoseconds become whole milliseconds, so 35,400,000 ns gives 35.
        val start = System.nanoTime()
        val delay = try {
            Socket().use {
                // Splits at the last colon, so "host:80" gives host and port 80; the connect
                // blocks the calling thread for up to 2000 ms.
                it.connect(InetSocketAddress(server.substringBeforeLast(':'), server.substringAfterLast(':').toInt()), delayTimeoutMillis)
            }
            ((System.nanoTime() - start) / 1_000_000).toInt()
        } catch (e: IOException) {
            // A refused or timed-out connect reports delayTimeoutMillis.
            delayTimeoutMillis
        }
        callback(delay)
    }
}
