package core.app.module.common

import android.util.Log

/** Analytics events; no analytics service is rebuilt, so each event goes to the log. */
object EventLogger {
    private const val TAG = "EventLogger"

    fun logEvent(name: String, params: Array<String?>?) {
        Log.i(TAG, name + (params?.joinToString(prefix = " ") ?: ""))
    }

    fun logEvent(name: String, key: String, value: String) = logEvent(name, arrayOf(key, value))
}
