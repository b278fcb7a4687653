/*
 * Small view helpers: colours read through AppContextHolder's context, whole dp converted to float
 * pixels by ScreenUtils, and SVG path data parsed into a given Path.
 */
package common.app.module.core

import android.graphics.Path
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.PathParser
import c.a.m.c.ScreenUtils

fun colorRes(@ColorRes id: Int): Int = ContextCompat.getColor(AppContextHolder.context, id)

fun dpToPx(value: Int): Float = ScreenUtils.dpToPx(value.toFloat())

/** SVG path data into [into]; empty data gives an empty path. */
fun parsePath(pathData: String, into: Path) {
    into.reset()
    if (pathData.isNotBlank()) into.set(PathParser.createPathFromPathData(pathData))
}
