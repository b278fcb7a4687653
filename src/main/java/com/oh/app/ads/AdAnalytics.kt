package com.oh.app.ads

import common.app.module.core.EventLogger

/** Counts a screen's ad requests for [placement], opened from [source]. */
class AdAnalytics(private val placement: String, private val source: String) {

    fun track() = EventLogger.logEvent(placement, mapOf("source" to source))
}
