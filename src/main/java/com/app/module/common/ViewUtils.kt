/*
 * Converts dp to pixels and appends parsed SVG path data to a Path.
 */
package com.app.module.common

import android.graphics.Path
import androidx.core.graphics.PathParser
import c.a.m.c.ScreenUtils

object ViewUtils {
    fun dpToPx(dp: Float): Float = ScreenUtils.dpToPx(dp)

    /**
     * Truncates, so a result of 8.75 px becomes 8.
     */
    fun dpIntToPx(dp: Int): Int = ScreenUtils.dpToPx(dp.toFloat()).toInt()

    /** Adds the SVG path data [pathData] to [path]. */
    fun parsePathData(pathData: String, path: Path) = path.addPath(PathParser.createPathFromPathData(pathData))
}
