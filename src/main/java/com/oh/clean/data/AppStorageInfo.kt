package com.oh.clean.data

/** An installed app and the storage it takes. */
class AppStorageInfo(val packageName: String, val appName: String, val apkSize: Long, val dataSize: Long, val cacheSize: Long) {
    val appSize: Long get() = apkSize
}
