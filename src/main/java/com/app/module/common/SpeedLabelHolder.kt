/*
 * Splits a formatted speed into a number label and a unit label.
 */
package com.app.module.common

import android.widget.TextView
import c.a.m.c.FileSizeFormatter

/** Shows a speed in bytes per second as a number label and a unit label ("1.5" "MB/s"). */
class SpeedLabelHolder(private val numLabel: TextView, private val unitLabel: TextView) {
    @Suppress("UNUSED_PARAMETER")
    fun setSpeed(speed: Long, reset: Boolean) {
        val text = FileSizeFormatter.format(speed, true)
        // Splits at the first space: 1.5 MB gives 1.5 and MB/s. With no space, both labels get the
        // whole text.
        numLabel.text = text.substringBefore(' ')
        unitLabel.text = text.substringAfter(' ') + "/s"
    }
}
