package com.oh.app.common

/** A running app: its package and the memory its processes hold, in bytes (0 when unknown). */
data class InstalledAppInfo(val packageName: String, val cacheSize: Long)
