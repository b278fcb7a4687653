package core.app.misc.util

import android.app.ActivityManager
import android.content.Context
import com.oh.framework.app.base.BaseApplication

object BatteryUtils {
    /** The part of the device's RAM in use, in percent. */
    fun getMemoryUsagePercent(): Int {
        val activityManager = BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        if (memoryInfo.totalMem <= 0) {
            return 0
        }
        return ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem).toInt()
    }
}
