/*
 * Holds the "junk_data" keys and writes the scanned size through PreferenceStore; junkInfos joins
 * JunkScanner's app junk, all junk and ad junk in that order, read anew on each call.
 */
package common.app.modules.core

import com.oh.clean.data.AppJunkInfo
import core.app.module.common.JunkScanner

/** The last junk scan: its size (kept in prefs) and its junk files. */
object JunkDataHolder {
    const val PREFS_NAME = "junk_data"
    const val KEY_JUNK_SIZE = "junk_size"
    const val KEY_CLEAN_STAMP = "clean_stamp"

    fun junkInfos(): Iterable<AppJunkInfo> = JunkScanner.appJunkInfos + JunkScanner.getAllJunk() + JunkScanner.adJunkInfos

    fun setJunkSize(size: Long) = PreferenceStore.getPreferences(PREFS_NAME).putLong(KEY_JUNK_SIZE, size)
}
