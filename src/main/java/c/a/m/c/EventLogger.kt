package c.a.m.c

import android.util.Log

/** The app's analytics events, written to the log. */
object EventLogger {
    fun logEvent(event: String, params: Map<String, String>?) {
        Log.i("EventLogger", "$event ${params ?: emptyMap<String, String>()}")
    }

    fun report(event: String, params: Map<String, String>?) = logEvent(event, params)
}
