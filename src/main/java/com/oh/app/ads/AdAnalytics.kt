/*
 * Logs ad chance, show and click events for one placement, each tagged with placement and source.
 * It is Serializable, so it can travel in a Bundle.
 */
package com.oh.app.ads

import c.a.m.c.EventLogger
import java.io.Serializable

/** Counts one ad placement's chances, shows and clicks for the screen ([source]) that offers it. */
class AdAnalytics(val placementId: String, val source: String) : Serializable {

    /** A chance to show an ad came up. */
    fun trackStart() = logEvent("ad_chance")

    /**
     * track, report, logRequest and logAdChance all log a chance, logShow and logShown log a show,
     * and logClick logs a click.
     */
    fun track() = trackStart()

    fun report() = trackStart()

    fun logRequest() = trackStart()

    fun logShow() = trackShow()

    fun logShown() = trackShow()

    fun logClick() = trackClick()
    fun logAdChance() = trackStart()

    fun trackShow() = logEvent("ad_show")

    fun trackClick() = logEvent("ad_click")

    private fun logEvent(event: String) = EventLogger.logEvent(event, "placement", placementId, "source", source)
}
