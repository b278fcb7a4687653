/*
 * Holds the views and flags of the lock-screen header and redraws them in refresh(), which both
 * the battery listener and ScreenPollTask call. The screen must assign the lateinit views before
 * it sets activity, because refresh() touches them once activity is non-null. Setting destroyed or
 * clearing activity turns refresh() into a no-op.
 */
package core.app.module.common

import android.app.Activity
import android.text.format.DateFormat
import android.view.ViewGroup
import android.widget.TextView
import com.oh.app.R
import com.oh.app.cleanmastermodules.smartactivity.view.BatteryLevelView
import com.oh.batterymonitor.OhBatteryMonitor
import java.util.Date
import java.util.Timer

/** The lock screen's header: the time, the battery level and whether it charges. */
class NewsScreenState {
    var activity: Activity? = null
    lateinit var headerContainer: ViewGroup
    lateinit var batteryLevelLabel: TextView
    lateinit var batteryView: BatteryLevelView
    lateinit var descLabel1: TextView
    lateinit var descLabel2: TextView
    var charging = false
    var timer: Timer? = null
    var destroyed = false

    val batteryListener = object : OhBatteryMonitor.BatteryListener {
        // Only the charging flag is kept; refresh() reads the level itself from OhBatteryMonitor.
        override fun onBatteryChanged(level: Int, charging: Boolean) {
            this@NewsScreenState.charging = charging
            refresh()
        }
    }

    fun refresh() {
        val activity = activity ?: return
        if (destroyed) return
        val level = OhBatteryMonitor.batteryLevel()
        batteryLevelLabel.text = activity.getString(R.string.smart_locker_battery_level_percent, level)
        batteryView.level = level
        // DateFormat.getTimeFormat follows the user's 12- or 24-hour setting.
        descLabel1.text = DateFormat.getTimeFormat(activity).format(Date())
        descLabel2.setText(if (charging) R.string.smart_locker_charging else R.string.smart_locker_not_charging)
    }
}
