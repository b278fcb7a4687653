/*
 * Forwards each event with its one key and value unchanged to EventLogger.logEvent.
 */
package core.app.module.common

/** The second analytics channel: an event with one parameter, logged as the other events are. */
object AnalyticsReporter {
    fun report(event: String, key: String, value: String) = EventLogger.logEvent(event, key, value)
}
