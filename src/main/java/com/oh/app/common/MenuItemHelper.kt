package com.oh.app.common

import android.view.MenuItem

object MenuItemHelper {
    @Suppress("UNUSED_PARAMETER")
    fun getItemId(tag: String, item: MenuItem): Int = item.itemId
}
