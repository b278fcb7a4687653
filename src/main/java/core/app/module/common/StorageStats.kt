/*
 * Each call builds a new StatFs, so figures are current. Used bytes are total minus available at
 * that moment.
 */
package core.app.module.common

import android.os.Environment
import android.os.StatFs

/** Used and total bytes of the external storage volume. */
object StorageStats {
    private fun stat() = StatFs(Environment.getExternalStorageDirectory().path)

    fun totalBytes(): Long = stat().totalBytes

    fun usedBytes(): Long = stat().let { it.totalBytes - it.availableBytes }
}
