/*
 * Names the store and the key that hold the last clean time. prefs looks the store up on every
 * access.
 */
package common.app.module.core

import core.app.module.common.PreferenceStore

/** When space was last cleaned. */
object CleanTimeRecorder {
    const val KEY_LAST_CLEAN_TIME = "last_clean_time"

    val prefs get() = PreferenceStore.getStore("clean_time_records")
}
