/*
 * Reads total and available RAM through ActivityManager.getMemoryInfo, into a fresh MemoryInfo on
 * each call. getMemoryArray repacks the same pair with total at index 0 and available at index 1.
 */
package core.app.module.common

import android.app.ActivityManager
import android.content.Context
import com.oh.framework.app.base.BaseApplication

/** The device's RAM, despite the name. */
object BatteryUtils {
    /** (total, available) memory in bytes. */
    fun getMemory(): Pair<Long, Long> {
        val memoryInfo = ActivityManager.MemoryInfo()
        (BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem to memoryInfo.availMem
    }

    /** [total, available] memory in bytes. */
    fun getMemoryArray(): LongArray = getMemory().let { longArrayOf(it.first, it.second) }
}
