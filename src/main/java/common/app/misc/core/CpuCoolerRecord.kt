/*
 * Saves the last cooling time, in ms as given, to a private preferences file. apply writes it to
 * disk in the background.
 */
package common.app.misc.core

import android.content.Context
import com.oh.framework.app.base.BaseApplication

/** When the CPU cooler last stopped apps. */
object CpuCoolerRecord {
    private const val PREFS_NAME = "cpu_cooler"
    private const val KEY_LAST_COOL_TIME = "last_cool_time"

    fun saveLastCoolTime(time: Long) {
        BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong(KEY_LAST_COOL_TIME, time).apply()
    }
}
