/*
 * A PreferenceStore file name and key, kept as constants.
 */
package core.app.module.common

/** Where the space scan keeps the size it found last. */
object ScanRecords {
    const val NAME = "space_scan_records"
    const val KEY = "last_scanned_size"
}
