/*
 * Wraps a recycle-bin entry for a list cell and reads its size through.
 */
package com.app.module.common

import com.oh.app.cleanmastermodules.recyclebin.data.RecycleBinItemInfo

/** A recycle-bin entry as a list cell's model. */
class RecycleBinItemModel(val info: RecycleBinItemInfo) {
    val size: Long get() = info.size
}
