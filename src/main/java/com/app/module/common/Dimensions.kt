/*
 * Converts dp to pixels via ScreenUtils; the Int form truncates toward zero.
 */
package com.app.module.common

import c.a.m.c.ScreenUtils

fun Float.dpToPx(): Float = ScreenUtils.dpToPx(this)

fun Int.dpToPx(): Float = ScreenUtils.dpToPx(toFloat())

fun Int.dpToPxInt(): Int = ScreenUtils.dpToPx(toFloat()).toInt()
