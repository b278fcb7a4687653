package com.oh.app.common

import android.view.MenuItem

object MenuItemHelper {
    @Suppress("UNUSED_PARAMETER")
    fun getItemId(tag: String, item: MenuItem): Int = item.itemId

    /** One step of a hash: (hash of [value] + [result]) * [multiplier]. */
    fun combineHash(value: String?, result: Int, multiplier: Int): Int = ((value?.hashCode() ?: 0) + result) * multiplier
}
