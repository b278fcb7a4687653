/*
 * Reads and writes the antivirus protection switches in the antivirus preference store, each off
 * by default. isPrivacyScanDone, isVirusScanDone and isTrojanScanDone only report those two
 * switches and SmartLockController.isEnabled.
 */
package app.common.module.util

import core.app.module.common.PreferenceStore
import core.app.module.common.SmartLockController

/**
 * The antivirus protections and when the user last checked: real-time scan and protection are off until the
 * detail screen's fix turns them on; the third protection is the screen locker.
 */
object ScanRecord {
    const val prefName = "antivirus"
    const val prefKey = "scanned_before"
    const val keyRealTimeScan = "real_time_scan"
    const val keyProtection = "protection"
    const val LAST_CHECK_TIME_KEY = "last_check_time"
    /**
     * All three time keys name the same preference, so writing through one changes what the other
     * two read.
     */
    const val LAST_FINISH_TIME_KEY = LAST_CHECK_TIME_KEY
    const val keyTime = LAST_CHECK_TIME_KEY

    /**
     * The store is looked up again on every access rather than held.
     */
    val prefs: PreferenceStore
        get() = PreferenceStore.getStore(prefName)

    val store: PreferenceStore
        get() = prefs

    fun isRealTimeScanOn() = prefs.getBoolean(keyRealTimeScan, false)

    fun isProtected() = prefs.getBoolean(keyProtection, false)

    fun setRealTimeScanOn(enabled: Boolean) = prefs.putBoolean(keyRealTimeScan, enabled)

    fun setProtected(enabled: Boolean) = prefs.putBoolean(keyProtection, enabled)

    fun isPrivacyScanDone() = isRealTimeScanOn()

    fun isVirusScanDone() = isProtected()

    fun isTrojanScanDone() = SmartLockController.isEnabled
}
