/*
 * Exercises the junk cleaner: the list screen that scans, groups and deletes the checked junk, the
 * one-tap screen that cleans the last scan's results, and the scanner's sorting of files into
 * kinds. setUp installs two packages and writes four files on fake external storage: a cache file
 * for each installed app, an APK in Download, and data for a package that is not installed. This
 * gives each group a known total. Screens are built from the intent that MainActivity's entry
 * queues, and idleUntil waits for the scan and the clean, which end on the main looper.
 */
package com.oh.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.donepage.list.DonePageListActivity
import com.oh.app.cleanmastermodules.junkclean.JunkCleanAutoCleanActivity
import com.oh.app.cleanmastermodules.junkclean.JunkCleanAutoRemoveActivity
import com.oh.app.cleanmastermodules.junkclean.item.AppInfoItem
import com.oh.app.main.MainActivity
import core.app.module.common.JunkScanner
import core.app.module.common.StringCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JunkCleanTest {
    /**
     * A getter, so every use reads the current external storage directory rather than one captured
     * when the test instance was built.
     */
    private val root: File get() = Environment.getExternalStorageDirectory()
    private lateinit var cacheOne: File
    private lateinit var cacheTwo: File
    private lateinit var apk: File
    private lateinit var leftover: File

    /**
     * Creates the parent folders first, then writes size zero bytes, so the file's length is
     * exact.
     */
    private fun write(path: String, size: Int) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * The package's applicationInfo carries the same package name, so installed-app lookups match
     * the Android/data folder names below.
     */
    private fun install(pkg: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg; name = pkg } })

    @Before
    fun setUp() {
        // the storage permission the screens ask for (its name is hidden)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringCipher.decode(""))
        // Only these two packages are installed; com.gone.app is not, which makes its data count
        // as leftover.
        install("com.app.one")
        install("com.app.two")
        // Totals used below: caches 1000 + 2000 = 3000 for system junk, APK 3000 + leftover 4000 =
        // 7000 for uninstall junk. The whole comes to 10000 bytes, which is 9.8 KB at 1024 bytes
        // per KB.
        cacheOne = write("Android/data/com.app.one/cache/a.bin", 1000)
        cacheTwo = write("Android/data/com.app.two/cache/b.bin", 2000)
        apk = write("Download/old.apk", 3000)
        leftover = write("Android/data/com.gone.app/files/x.dat", 4000)
    }

    /** Clicks MainActivity's entry [title]; returns MainActivity. */
    private fun clickEntry(title: String): MainActivity {
        val main = openMainEntry(title)
        // MainActivity is returned so the caller can read the intent it queued.
        return main
    }

    private fun scanFromMain(): Intent {
        val intent = shadowOf(clickEntry("Junk clean")).nextStartedActivity
        // The junk entry opens the list screen, and clicking it also starts the scan.
        assertEquals(JunkCleanAutoRemoveActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun listScreenScansThenCleansTheCheckedJunkAndOpensTheDonePage() {
        val controller = Robolectric.buildActivity(JunkCleanAutoRemoveActivity::class.java, scanFromMain())
        // Only create() has run, so the scan is still marked as running.
        val screen = controller.create().get()
        assertTrue(screen.scanning)
        // A back press during the scan shows a dialog instead of leaving.
        screen.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeImageView).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The rest of the lifecycle runs only after the dialog is closed.
        controller.start().resume().visible()

        // Waits in 100 ms virtual steps until the scan is over and its tip has been hidden.
        idleUntil(Duration.ofMillis(100)) { !JunkScanner.isScanning() && screen.scanTipContainer.visibility == View.GONE }
        assertEquals(3000L, screen.systemHead.getTotalSize())
        assertEquals(7000L, screen.uninstallHead.getTotalSize())
        // 10000 bytes formatted as 9.8 KB, with the label prefixed by Delete.
        assertEquals("Delete 9.8 KB", screen.bottomButtonLayout.flashButton.text.toString())
        // the storage permission refused in the system dialog: no scan or clean starts
        screen.onRequestPermissionsResult(0, arrayOf(StringCipher.decode("")), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The denial neither starts a scan nor deletes anything.
        assertFalse(JunkScanner.isScanning())
        assertTrue(cacheOne.exists())

        // open the system cache group and uncheck its biggest app, com.app.two
        screen.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Lets the expansion posted by the click finish before position 1 is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 is the first child under the expanded head, and children are ordered by size,
        // biggest first.
        val appRow = screen.recyclerView.findViewHolderForAdapterPosition(1) as AppInfoItem.ViewHolder
        assertEquals("com.app.two", appRow.titleView.text.toString())
        appRow.checkboxContainer.performClick()
        // Unchecking the 2000-byte cache leaves 8000 bytes, which is 7.8 KB.
        assertEquals("Delete 7.8 KB", screen.bottomButtonLayout.flashButton.text.toString())
        screen.bottomButtonLayout.flashButton.performClick()
        // The clean deletes only checked items and finishes the screen when done.
        idleUntil(Duration.ofMillis(100)) { !cacheOne.exists() && !apk.exists() && !leftover.exists() && screen.isFinishing }
        // The unchecked app's cache is kept.
        assertTrue(cacheTwo.exists())
        assertEquals(DonePagePreActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun oneTapScreenCleansTheLastScanAndOpensTheDonePage() {
        // Clicking the junk entry starts a scan, and waiting for it to end leaves results for the
        // one-tap screen.
        scanFromMain()
        idleUntil(Duration.ofMillis(100)) { !JunkScanner.isScanning() }
        val main = clickEntry("One-tap junk clean")
        val controller = Robolectric.buildActivity(JunkCleanAutoCleanActivity::class.java, shadowOf(main).nextStartedActivity)
        val screen = controller.create().get()
        // The scanned total is split into a number and a unit on two views.
        assertEquals("9.8", screen.findViewById<TextView>(R.id.size_text).text.toString())
        assertEquals("KB", screen.findViewById<TextView>(R.id.unit_text).text.toString())
        controller.start().resume().visible()
        // One-tap cleans every item from the last scan, including com.app.two's cache.
        idleUntil(Duration.ofMillis(100)) { listOf(cacheOne, cacheTwo, apk, leftover).none { it.exists() } && screen.isFinishing }
        // This path ends on the list form of the done page.
        assertEquals(DonePageListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun scannerSortsJunkByKind() {
        // These files add one of each other kind. The zero-byte empty.log and the mp3 are expected
        // to be left out.
        val log = write("logs/run.log", 500)
        val appTemp = write("Android/data/com.app.one/files/t.tmp", 600)
        write("ads/banner.bin", 700)
        write("Music/song.mp3", 800)
        write("empty.log", 0)
        // A direct scan, without any screen.
        JunkScanner.startScan()
        idleUntil(Duration.ofMillis(100)) { !JunkScanner.isScanning() }
        // Only installed apps' cache folders count as storage info.
        assertEquals(mapOf("com.app.one" to 1000L, "com.app.two" to 2000L), JunkScanner.storageInfos.associate { it.packageName to it.size })
        // The non-empty log is the only app junk; the zero-byte log is not reported.
        assertEquals(listOf(log.path), JunkScanner.appJunkInfos.map { it.path })
        // The leftover is reported at its package folder, two levels above x.dat, not as the
        // single file.
        assertEquals(setOf(appTemp.path, apk.path, leftover.parentFile!!.parentFile!!.path), JunkScanner.getAllJunk().map { it.path }.toSet())
        // The file under ads is the only ad junk, known by its 700-byte size.
        assertEquals(listOf(700L), JunkScanner.adJunkInfos.map { it.size })
        assertTrue(JunkScanner.hasAppJunk && JunkScanner.hasUninstallJunk && JunkScanner.hasSystemJunk && JunkScanner.hasAdJunk)
        // Media in Music is never reported as junk.
        assertFalse(JunkScanner.getAllJunk().any { it.path.endsWith(".mp3") })
    }
}
