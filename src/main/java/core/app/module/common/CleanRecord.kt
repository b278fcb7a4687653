/*
 * Keeps a running total of junk cleaned in the junk_clean_record store, plus an in-memory
 * pendingClean flag.
 */
package core.app.module.common

/** The last junk clean: when (KEY_CLEAN_TIME) and how much in all; [pendingClean] asks the list screen to clean at once. */
object CleanRecord {
    const val PREF_NAME = "junk_clean_record"
    const val KEY_CLEAN_TIME = "clean_time"
    private const val KEY_CLEANED_SIZE = "cleaned_size"

    var pendingClean = false

    /** Adds [size] bytes to the total cleaned. */
    fun saveCleanedSize(size: Long) {
        val store = PreferenceStore.getInstance(PREF_NAME)
        // Reads, adds and writes back: 100 stored plus 50 gives 150, and a missing value counts as
        // 0.
        store.putLong(KEY_CLEANED_SIZE, store.getLong(KEY_CLEANED_SIZE, 0L) + size)
    }
}
