/*
 * Stores the last optimize time in a private preferences file that is looked up afresh on each
 * use. lastTime stays 0 until saveTime has run once.
 */
package common.app.module.common

import android.content.Context
import com.oh.framework.app.base.BaseApplication

/** When the battery saver last optimized, kept across starts. */
object OptimizeRecord {
    private const val PREF_NAME = "optimize_record"
    private const val KEY_TIME = "last_time"

    private val prefs
        get() = BaseApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun saveTime(time: Long) = prefs.edit().putLong(KEY_TIME, time).apply()

    val lastTime: Long
        get() = prefs.getLong(KEY_TIME, 0L)
}
