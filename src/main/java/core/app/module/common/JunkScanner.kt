/*
 * Runs one scan at a time on a background thread and leaves its results in shared collections that
 * screens read. scan() snapshots the installed package names, empties every result and the running
 * total, walks Android/data and Android/obb package by package, then walks the rest of storage.
 * Every find goes through found() or progress(), which add to foundSize and post the new total to
 * the main thread. The results are posted last, so listeners get every progress total before
 * onScanResult and onScanComplete.
 */
package core.app.module.common

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.oh.app.R
import com.oh.clean.data.AppJunkInfo
import com.oh.clean.data.AppStorageInfo
import com.oh.framework.app.base.BaseApplication
import common.app.modules.core.JunkDataHolder
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The junk scan of external storage. Installed apps' caches (Android/data/<pkg>/cache) are system cache;
 * .log/.tmp/.temp files are system junk outside Android/ and app junk inside an installed app's folder;
 * .apk files and the folders of apps no longer installed (Android/data, Android/obb) go to [getAllJunk];
 * folders named as ad caches are ad junk. Results stay here until the next scan; listeners hear on the main thread.
 */
object JunkScanner {

    interface ScanListener {
        fun onScanProgress(size: Long)
        fun onScanResult(scanType: Int)
        fun onScanComplete(size: Long)
    }

    private val AD_FOLDERS = setOf("ad", "ads", "adcache", "ad_cache", "adverts")
    private val TEMP_EXTENSIONS = setOf("log", "tmp", "temp")

    /**
     * Copy-on-write lets the main thread iterate while the scan thread adds, and lets a listener
     * remove itself inside a callback.
     */
    val listeners: MutableCollection<ScanListener> = CopyOnWriteArrayList()
    val storageInfos: MutableCollection<AppStorageInfo> = CopyOnWriteArrayList()
    val appJunkInfos: MutableCollection<AppJunkInfo> = CopyOnWriteArrayList()
    val adJunkInfos: MutableCollection<AppJunkInfo> = CopyOnWriteArrayList()
    private val allJunk: MutableCollection<AppJunkInfo> = CopyOnWriteArrayList()

    @Volatile
    private var scanning = false
    private var foundSize = 0L
    private val handler = Handler(Looper.getMainLooper())

    val hasSystemJunk get() = storageInfos.isNotEmpty() || appJunkInfos.isNotEmpty()
    /**
     * An entry counts as app junk or as a leftover depending on whether its package was installed
     * when the last scan began.
     */
    val hasAppJunk get() = allJunk.any { installed(it.packageName) }
    val hasUninstallJunk get() = allJunk.any { !installed(it.packageName) }
    val hasAdJunk get() = adJunkInfos.isNotEmpty()

    fun isScanning() = scanning

    /** Junk of apps, installed or not: the caller sorts it into app junk and uninstall leftovers. */
    fun getAllJunk(): Iterable<AppJunkInfo> = allJunk

    /** Starts a scan, unless one is running (the caller then hears of that one). */
    fun startScan() {
        // The flag is cleared only in the final main-thread post, so a call made while results are
        // still queued also returns here.
        if (scanning) return
        scanning = true
        Thread { scan() }.start()
    }

    private fun installed(packageName: String) = packageName in installedPackages

    private var installedPackages = emptySet<String>()

    private fun scan() {
        val context = BaseApplication.getContext()
        val pm = context.packageManager
        installedPackages = pm.getInstalledPackages(0).map { it.packageName }.toSet()
        // Cleared before the walk, so screens reading these during a scan see only what this scan
        // has found so far.
        storageInfos.clear(); appJunkInfos.clear(); adJunkInfos.clear(); allJunk.clear()
        foundSize = 0L
        val root = Environment.getExternalStorageDirectory()
        fun label(pkg: String) = pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString()

        // system cache and app folders
        for (name in listOf("Android/data", "Android/obb")) {
            File(root, name).listFiles()?.filter { it.isDirectory }?.forEach { dir ->
                val pkg = dir.name
                if (!installed(pkg)) {
                    // A folder named after no installed package counts whole as a leftover;
                    // found() drops it if it totals 0 bytes.
                    found(allJunk, AppJunkInfo(pkg, "", sizeOf(dir), context.getString(R.string.junk_clean_category_leftover), dir.path))
                } else if (pkg != context.packageName) {
                    val cache = File(dir, "cache")
                    val cacheSize = sizeOf(cache)
                    // Only Android/data caches become system cache; under Android/obb the cache
                    // folder is left out entirely.
                    if (name == "Android/data" && cacheSize > 0) {
                        storageInfos.add(AppStorageInfo(pkg, label(pkg), cacheSize))
                        progress(cacheSize)
                    }
                    // Skipping cache keeps its files from being counted twice: cache/a.log is
                    // already in cacheSize and is not recorded again as temp junk.
                    walk(dir, skip = cache) { file ->
                        if (file.extension.lowercase() in TEMP_EXTENSIONS) {
                            found(allJunk, AppJunkInfo(pkg, label(pkg), file.length(), context.getString(R.string.junk_clean_category_temp), file.path))
                        }
                    }
                }
            }
        }
        // the rest of the storage: temp files, installers, ad folders
        val android = File(root, "Android")
        // An ad folder, hidden or not (".Ads" trims to "ads"), is recorded whole. Returning false
        // keeps its files from being counted again.
        walk(root, skip = android, onDir = { dir ->
            val ad = dir.name.lowercase().trimStart('.') in AD_FOLDERS
            if (ad) found(adJunkInfos, AppJunkInfo("", "", sizeOf(dir), dir.name, dir.path))
            !ad
        }) { file ->
            when (file.extension.lowercase()) {
                "apk" -> {
                    val info = pm.getPackageArchiveInfo(file.path, 0)
                    val pkg = info?.packageName ?: ""
                    found(allJunk, AppJunkInfo(pkg, info?.applicationInfo?.loadLabel(pm)?.toString() ?: "", file.length(),
                        context.getString(R.string.junk_clean_category_apk), file.path))
                }
                in TEMP_EXTENSIONS -> found(appJunkInfos, AppJunkInfo("", context.getString(R.string.junk_clean_category_temp),
                    file.length(), context.getString(R.string.junk_clean_category_temp), file.path))
            }
        }
        val total = foundSize
        handler.post {
            // Every listener hears type 0, then every listener hears type 1, then type 2.
            for (type in 0..2) listeners.forEach { it.onScanResult(type) }
            // Cleared before onScanComplete, so a listener may start a new scan from within it.
            scanning = false
            JunkDataHolder.setJunkSize(total)
            listeners.forEach { it.onScanComplete(total) }
        }
    }

    private fun found(into: MutableCollection<AppJunkInfo>, info: AppJunkInfo) {
        // Drops empty finds, so an empty leftover folder or a zero-length log file is never
        // listed.
        if (info.size <= 0) return
        into.add(info)
        progress(info.size)
    }

    private fun progress(size: Long) {
        foundSize += size
        val total = foundSize
        // Finds of 2 MB then 1 MB post onScanProgress(2 MB) and then onScanProgress(3 MB); each
        // post carries its own copy of the total.
        handler.post { listeners.forEach { it.onScanProgress(total) } }
    }

    /** Every file under [dir], [skip] left out; [onDir] says whether to go into a folder. */
    private fun walk(dir: File, skip: File, onDir: (File) -> Boolean = { true }, onFile: (File) -> Unit) {
        dir.listFiles()?.forEach {
            // Compared by path, so only the direct child equal to skip is left out; deeper folders
            // named Android are still walked.
            if (it == skip) return@forEach
            if (it.isDirectory) {
                if (onDir(it)) walk(it, skip, onDir, onFile)
            } else onFile(it)
        }
    }

    private fun sizeOf(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
