/*
 * The default close finishes the screen, so implementers must be activities or override it.
 */
package com.app.module.core

import android.app.Activity

/** A smart screen shown over other apps, which the app can close. */
interface ReportCallback {
    fun closeReport() {
        (this as Activity).finish()
    }
}
