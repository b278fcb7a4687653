/*
 * A PreferenceStore file name and key, kept as constants.
 */
package core.app.module.common

/** Where the time of the last Wi-Fi security check is kept. */
object ScanTimeRecorder {
    const val prefsFileName = "wifi_security"
    const val lastScanTimeKey = "last_scan_time"
}
