package core.app.module.common

import android.util.Log

/** Analytics events: written to the log (no analytics service in this build). */
object EventLogger {
    fun logEvent(id: String, params: Map<String, String>?) {
        Log.d("EventLogger", "$id $params")
    }

    /** [keyValues]: key, value, key, value... */
    fun logEvent(id: String, vararg keyValues: String) {
        Log.d("EventLogger", "$id ${keyValues.joinToString()}")
    }
}
