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
    const val keyScanned = "real_time_scan"
    const val keyProtected = "protection"
    const val LAST_CHECK_TIME_KEY = "last_check_time"
    const val LAST_FINISH_TIME_KEY = LAST_CHECK_TIME_KEY
    const val keyTime = LAST_CHECK_TIME_KEY

    val prefs: PreferenceStore
        get() = PreferenceStore.getStore(prefName)

    val store: PreferenceStore
        get() = prefs

    fun isScanned() = prefs.getBoolean(keyScanned, false)

    fun isProtected() = prefs.getBoolean(keyProtected, false)

    fun setFlagA(enabled: Boolean) = prefs.putBoolean(keyScanned, enabled)

    fun setFlagB(enabled: Boolean) = prefs.putBoolean(keyProtected, enabled)

    fun isPrivacyScanDone() = isScanned()

    fun isVirusScanDone() = isProtected()

    fun isTrojanScanDone() = SmartLockController.isEnabled
}
