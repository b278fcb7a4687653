package com.oh.app.ads

import android.util.Log

/** Counts an ad chance of a placement; no analytics service is rebuilt, so it goes to the log. */
class AdAnalytics(private val placement: String, private val source: String) {
    fun report() {
        Log.i("AdAnalytics", "ad chance $placement $source")
    }
}
