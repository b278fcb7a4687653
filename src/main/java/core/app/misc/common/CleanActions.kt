package core.app.misc.common

import android.app.Activity

@Suppress("UNUSED_PARAMETER")
object CleanActions {
    /** Opens the junk clean; junkclean is not in the build yet, so this does nothing until it joins. */
    fun startGarbageClean(activity: Activity) {
    }

    /** Opens the CPU cooler; cpucooler is not in the build yet, so this does nothing until it joins. */
    fun startCpuCooler(activity: Activity) {
    }
}
