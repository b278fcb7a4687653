/*
 * File and key names only; the file is opened through PreferenceStore with PREFS_NAME.
 */
package core.app.module.common

/** Where phone boost records its last run: the time (ms) and the number of processes left running. */
object ScanPrefs {
    const val PREFS_NAME = "phone_boost"
    const val KEY_SCAN_TIME = "scan_time"
    const val KEY_SCAN_COUNT = "scan_count"
}
