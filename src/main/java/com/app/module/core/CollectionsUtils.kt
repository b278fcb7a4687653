/*
 * Keeps at most one report screen open and tags intents with the source that opens them.
 */
package com.app.module.core

import android.content.Intent
import java.lang.ref.WeakReference

object CollectionsUtils {
    const val EXTRA_SOURCE = "com.oh.app.extra.SOURCE"

    /**
     * Held weakly, so a finished screen isn't kept alive here.
     */
    private var current: WeakReference<ReportCallback>? = null

    /** [report] becomes the one report shown: the one shown before is closed. */
    fun register(report: ReportCallback) {
        // Registering the same report again doesn't close it, and a collected one is skipped.
        current?.get()?.takeIf { it !== report }?.closeReport()
        current = WeakReference(report)
    }

    /** Marks [intent] with the [source] that opens it. */
    fun tagIntent(intent: Intent, source: String) {
        intent.putExtra(EXTRA_SOURCE, source)
    }
}
