/*
 * Stores the smart screens' switches in the smart_lock preferences and decides, on each refresh,
 * which screen to open. refresh registers SmartLockReceiver once per application context and
 * samples the screen and charging state. It then compares that state with the values the previous
 * refresh stored and saves the new ones, so only a change from off to on opens a screen. Power
 * connecting wins over the screen turning on. The lock screen also waits out MIN_REOPEN_INTERVAL
 * after the time stored under lastCloseTimeKey.
 */
package core.app.module.common

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import com.oh.app.cleanmastermodules.smartactivity.SmartLockReceiver
import com.oh.app.cleanmastermodules.smartactivity.report.BatterReportActivity
import com.oh.app.cleanmastermodules.smartactivity.screen.SmartLockerActivity
import com.oh.batterymonitor.OhBatteryMonitor
import com.oh.framework.app.base.BaseApplication

/**
 * The smart screens' switches (set in Settings) and what the smart-lock receiver does with them: the lock screen
 * when the screen turns on, the charging report when power is connected.
 */
object SmartLockController {
    const val prefName = "smart_lock"
    /**
     * Read by refresh as a millisecond timestamp. A missing value counts as 0, so until a close is
     * stored the interval check always passes.
     */
    const val lastCloseTimeKey = "last_close_time"
    private const val screenLockerKey = "screen_locker_enabled"
    private const val smartChargingKey = "smart_charging_enabled"
    private const val newsScreenKey = "news_screen_enabled"
    /**
     * Keys of the previous refresh's screen and power states; both read as false until the first
     * refresh stores them.
     */
    private const val screenOnKey = "screen_on"
    private const val pluggedKey = "plugged"

    /** A lock screen closed this recently is not shown again. */
    const val MIN_REOPEN_INTERVAL = 3 * 1000L

    /** The user segment the screens' analytics are grouped by; none is assigned. */
    var segment: String? = null

    private val prefs get() = PreferenceStore.getInstance(prefName)

    /** The screen and power broadcasts reach only receivers registered at run time, not the manifest's. */
    private var listeningIn: Context? = null

    /**
     * Both smart screens count as on until a switch is written.
     */
    fun isScreenLockerEnabled() = prefs.getBoolean(screenLockerKey, true)

    fun setScreenLockerEnabled(enabled: Boolean) = prefs.putBoolean(screenLockerKey, enabled)

    /**
     * Writes the same preference as setScreenLockerEnabled. isEnabled and setFlag below also read
     * or write screenLockerKey only.
     */
    fun setLockerScreenEnabled(enabled: Boolean) = setScreenLockerEnabled(enabled)

    val isEnabled: Boolean
        get() = isScreenLockerEnabled()

    fun setFlag(enabled: Boolean) = setScreenLockerEnabled(enabled)

    fun isSmartChargingEnabled() = prefs.getBoolean(smartChargingKey, true)

    fun setSmartChargingEnabled(enabled: Boolean) = prefs.putBoolean(smartChargingKey, enabled)

    fun setNewsScreenEnabled(enabled: Boolean) = prefs.putBoolean(newsScreenKey, enabled)

    /**
     * Compares the screen and power state with the last one seen (kept in the prefs, as the receiver may run in a
     * fresh process): power just connected opens the charging report, the screen just turned on the lock screen.
     */
    fun refresh() {
        val context = BaseApplication.getContext()
        // Identity check: a receiver is registered again only when the application context differs
        // from the one last used, so repeated refreshes in one process do not pile up receivers.
        if (listeningIn !== context) {
            listeningIn = context
            context.registerReceiver(SmartLockReceiver(), IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_POWER_CONNECTED)
                addAction(Intent.ACTION_POWER_DISCONNECTED)
            })
        }
        val prefs = prefs
        // isInteractive is true while the screen is on.
        val screenOn = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
        // With no battery status yet, the device counts as not charging, so powerConnected stays
        // false.
        val plugged = OhBatteryMonitor.batteryStatus?.isCharging() ?: false
        // Only a transition counts. If the stored screenOn was already true, as with two refreshes
        // while the screen stays on, the second gives false and opens nothing.
        val screenTurnedOn = screenOn && !prefs.getBoolean(screenOnKey, false)
        val powerConnected = plugged && !prefs.getBoolean(pluggedKey, false)
        // The new states are stored before any screen starts, so a refresh that opens nothing, or
        // is blocked by a switch, still moves the baseline.
        prefs.putBoolean(screenOnKey, screenOn)
        prefs.putBoolean(pluggedKey, plugged)

        // When both changed, only the charging report opens. If smart charging is off, a power
        // change falls through to the lock-screen check. Example: closed at t and the screen on at
        // t+2000 ms gives 2000 < 3000, so no lock screen.
        if (powerConnected && isSmartChargingEnabled()) {
            start(context, BatterReportActivity::class.java)
        } else if (screenTurnedOn && isScreenLockerEnabled() &&
            System.currentTimeMillis() - prefs.getLong(lastCloseTimeKey, 0L) >= MIN_REOPEN_INTERVAL) {
            start(context, SmartLockerActivity::class.java)
        }
    }

    private fun start(context: Context, screen: Class<*>) {
        // NEW_TASK because the context comes from BaseApplication rather than an activity, so it
        // has no task to start the screen in.
        context.startActivity(Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
