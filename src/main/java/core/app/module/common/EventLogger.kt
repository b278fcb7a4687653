package core.app.module.common

import android.util.Log

/** Usage events: written to the log. */
object EventLogger {
    fun log(name: String, params: Array<String?>?) {
        Log.i("Event", name + (params?.joinToString(prefix = " ") ?: ""))
    }
}
