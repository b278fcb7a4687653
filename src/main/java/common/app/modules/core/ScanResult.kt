/*
 * Regroups JunkScanner's stores on every access: getAllJunk is split by the ".apk" path suffix,
 * with APKs going to apkItems and the rest to residual items.
 */
package common.app.modules.core

import com.oh.clean.data.AppJunkInfo
import core.app.module.common.JunkScanner

/** The last junk scan's results, as the one-tap clean reads them: the same store as [JunkScanner]'s. */
object ScanResult {
    /** Installed apps whose caches hold junk. */
    val cacheItems get() = JunkScanner.storageInfos

    /** Apps whose folders hold junk files. */
    val storageItems: Collection<AppJunkInfo> get() = JunkScanner.appJunkInfos + JunkScanner.adJunkInfos

    /** Left behind: folders of apps no longer installed, and temp and ad junk. */
    val residualItems: Collection<AppJunkInfo> get() = JunkScanner.getAllJunk().filter { !it.path.endsWith(".apk") } + storageItems

    fun apkItems(): List<AppJunkInfo> = JunkScanner.getAllJunk().filter { it.path.endsWith(".apk") }
}
