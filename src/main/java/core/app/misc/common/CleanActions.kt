package core.app.misc.common

import android.app.Activity
import android.content.Intent
import com.oh.app.cleanmastermodules.cpucooler.CpuScanActivity

@Suppress("UNUSED_PARAMETER")
object CleanActions {
    /** Opens the junk clean; junkclean is not in the build yet, so this does nothing until it joins. */
    fun startGarbageClean(activity: Activity) {
    }

    /** Opens the CPU cooler's scan. */
    fun startCpuCooler(activity: Activity) {
        activity.startActivity(Intent(activity, CpuScanActivity::class.java))
    }
}
