/*
 * Logs a prompt page's close, start and destroy events, each tagged with the page's source. The
 * click, event and cancel methods only forward to close, start and destroy.
 */
package com.app.module.common

/** The events of a prompt page (close, start, destroy) with the page's source. */
object CleanEventLogger {
    fun logClose(source: String) = EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), source)

    fun logStart(source: String) = EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), source)

    fun logDestroy(source: String) = EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), source)

    fun logClick(source: String) = logClose(source)

    fun logEvent(source: String) = logStart(source)

    fun logCancelEvent(source: String) = logDestroy(source)
}
