package com.oh.app.shared

import com.oh.clean.api.TaskHelper

/** Loads app icons off the main thread. */
object AppIconLoader {
    fun load(block: () -> Unit) = TaskHelper.execute(block)
}
