package com.oh.app.common

import android.util.Log

/** Usage events; no analytics service is linked, so they go to the log. */
object EventLogger {
    fun logEvent(name: String, params: Array<String?>?) {
        Log.d("EventLogger", name + (params?.joinToString(prefix = " ") ?: ""))
    }
}
