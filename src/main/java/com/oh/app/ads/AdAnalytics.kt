package com.oh.app.ads

import c.a.m.c.EventLogger

/** Counts one ad placement's chances, shows and clicks for [source]. */
class AdAnalytics(val placementId: String, val source: String) {

    /** The screen had a chance to show an ad. */
    fun report() = EventLogger.logEvent(placementId, mapOf("source" to source, "action" to "chance"))

    fun logAdChance() = report()

    fun trackShow() = EventLogger.logEvent(placementId, mapOf("source" to source, "action" to "show"))

    fun trackClick() = EventLogger.logEvent(placementId, mapOf("source" to source, "action" to "click"))
}
