/*
 * Two epoch-millisecond readings: this package's first install time from PackageManager, and
 * OptimizeRecord.lastTime passed through unchanged.
 */
package common.app.module.core

import com.oh.framework.app.base.BaseApplication
import common.app.module.common.OptimizeRecord

object TimeUtils {
    /** When this app was first installed (ms). */
    fun installTime(): Long {
        val context = BaseApplication.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    }

    /** When the battery saver last optimized (ms), 0 if never. */
    fun getLastScanTime(): Long = OptimizeRecord.lastTime
}
