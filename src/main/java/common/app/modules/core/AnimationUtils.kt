/*
 * Int.dp truncates, so 3 dp at density 1.5 gives 4.5 px and then 4.
 */
package common.app.modules.core

import android.content.Intent
import c.a.m.c.ScreenUtils

fun Int.dp(): Int = ScreenUtils.dpToPx(toFloat()).toInt()

fun Float.dpToPx(): Float = ScreenUtils.dpToPx(this)

/** The intent for an event log. */
fun Intent.toIntentString(): String = toUri(0)
