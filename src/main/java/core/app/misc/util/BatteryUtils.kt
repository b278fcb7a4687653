/*
 * Gives the percent of RAM in use, truncated: 8 GB total with 2 GB available gives 75, and a
 * non-positive total gives 0.
 */
package core.app.misc.util

object BatteryUtils {
    /** The part of the device's RAM in use, in percent. */
    fun getMemoryUsagePercent(): Int {
        val (total, available) = core.app.module.common.BatteryUtils.getMemory()
        if (total <= 0) {
            return 0
        }
        return ((total - available) * 100 / total).toInt()
    }
}
