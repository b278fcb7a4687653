package common.app.module.core

import android.util.Log

/** The app's analytics events: written to the log. */
object EventLogger {

    private const val TAG = "EventLogger"

    @JvmStatic
    fun logEvent(event: String, params: Map<String, String>?) {
        Log.d(TAG, "$event ${params ?: ""}")
    }

    @JvmStatic
    fun report(event: String, params: Map<String, String>?) = logEvent(event, params)
}
