/*
 * Starts the two cleaning flows from any activity. The junk flow calls JunkScanner.startScan
 * before it opens its list screen. The CPU flow only opens its scan screen.
 */
package core.app.misc.common

import android.app.Activity
import android.content.Intent
import com.oh.app.cleanmastermodules.cpucooler.CpuScanActivity
import com.oh.app.cleanmastermodules.junkclean.JunkCleanAutoRemoveActivity
import core.app.module.common.JunkScanner

object CleanActions {
    /** Starts a junk scan and opens the junk list, which shows the scan as it runs. */
    fun startGarbageClean(activity: Activity) {
        JunkScanner.startScan()
        activity.startActivity(Intent(activity, JunkCleanAutoRemoveActivity::class.java))
    }

    /** Opens the CPU cooler's scan. */
    fun startCpuCooler(activity: Activity) {
        activity.startActivity(Intent(activity, CpuScanActivity::class.java))
    }
}
