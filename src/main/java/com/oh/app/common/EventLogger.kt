/*
 * Every method forwards to logEvent(name, params), which writes the name and the parameters,
 * joined by spaces, as one debug line tagged EventLogger. The other methods only reshape their
 * arguments into that array.
 */
package com.oh.app.common

import android.util.Log

/** Usage events; no analytics service is linked, so they go to the log. */
object EventLogger {
    fun logEvent(name: String, params: Array<String?>?) {
        // Null params give just the name, and a null element prints as null, so scan with [a,
        // null] logs scan a null.
        Log.d("EventLogger", name + (params?.joinToString(prefix = " ") ?: ""))
    }

    /** An event with key/value pairs: `logEvent(event, k1, v1, k2, v2, ...)`. */
    @JvmName("logEventPairs")
    fun logEvent(event: String, vararg keyValues: String) = logEvent(event, arrayOf<String?>(*keyValues))

    fun logEvent(category: String, action: String, entranceName: String, label: String, extra: String) =
        logEvent(category, arrayOf<String?>(action, entranceName, label, extra))

    fun log(event: String, params: Array<String?>?) = logEvent(event, params)

    fun logEventWithParams(event: String, vararg keyValues: String) = logEvent(event, *keyValues)

    /**
     * On the JVM the vararg and the array overloads would both take a String and a String array,
     * so these names keep them apart.
     */
    @JvmName("logEventWithParamArray")
    fun logEventWithParams(event: String, params: Array<String?>?) = logEvent(event, params)
    fun logWithParam(event: String, key: String, value: String) = logEvent(event, key, value)

    fun report(event: String, params: Array<String?>?) = logEvent(event, params)

    @JvmName("logPairs")
    fun log(event: String, vararg keyValues: String) = logEvent(event, *keyValues)

    /**
     * Map entries are flattened in turn, so a map of a to 1 logs event a 1; a null map logs the
     * name alone.
     */
    fun logEventWithExtras(event: String, extras: Map<String, String>?) =
        logEvent(event, extras?.flatMap { listOf(it.key, it.value) }?.toTypedArray<String?>())
}
