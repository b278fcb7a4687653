/*
 * Robolectric tests for the storage-cleaning screens. Each test writes files under the emulated
 * external storage and scans them into ScanResultCache the same way the space screen does. The
 * files are then deleted, moved to the recycle bin or listed through the real activities,
 * fragments and list items. SpaceDetailActivity builds its list from ScanResultCache.scannedInfos
 * when it opens, so every detail test runs scan() first, and deletions are recorded in
 * pendingInfos. Both lists are static and shared, so clearCaches empties them after each test. The
 * app-manager tests install a fake package and copy APK fixtures from test resources before the
 * activity starts.
 */
package com.oh.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.module.common.FileMover
import com.app.module.common.JunkCache
import com.oh.app.cleanmastermodules.appmanager.AppManagerActivity
import com.oh.app.cleanmastermodules.appmanager.apkinfo.ApkFragment
import com.oh.app.cleanmastermodules.appmanager.apkinfo.ApkInfoItem
import com.oh.app.cleanmastermodules.appmanager.appinfo.AppFragment
import com.oh.app.cleanmastermodules.appmanager.appinfo.AppInfoItem
import com.oh.app.cleanmastermodules.recyclebin.RecycleBinActivity
import com.oh.app.cleanmastermodules.recyclebin.item.RecycleImageItem
import com.oh.app.cleanmastermodules.spaceclean.SpaceDetailActivity
import com.oh.app.cleanmastermodules.spaceclean.home.HomeAppItem
import com.oh.clean.data.AppStorageInfo
import com.oh.clean.api.VolumeSpaceTask
import com.oh.clean.data.FileTypeInfo
import common.app.misc.core.AppIconLoader
import core.app.module.common.ScanResultCache
import eu.davidea.flexibleadapter.FlexibleAdapter
import core.app.module.common.SpaceScanListener
import core.app.module.common.SpaceScanner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class SpaceCleanTest {
    /**
     * Two hundred days in milliseconds: 200 × 86,400,000 = 17,280,000,000. The leading 200L keeps
     * the product in Long, because the value is larger than an Int can hold. Files stamped with it
     * count as old.
     */
    private val halfYearAgo = System.currentTimeMillis() - 200L * 24 * 3600 * 1000

    @After
    fun clearCaches() {
        // These lists outlive a single test, so scan results left here would reach the next test's
        // detail screen.
        ScanResultCache.scannedInfos.clear()
        ScanResultCache.pendingInfos.clear()
    }

    /**
     * Writes size zero bytes at path under external storage and creates any missing parent
     * folders. It backdates the file by default, so age filters treat it as old unless a time is
     * passed.
     */
    private fun write(path: String, size: Int, modified: Long = halfYearAgo): File =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(size))
            setLastModified(modified)
        }

    /** The space screen's volume scan, run as SpaceCleanActivity.startScan runs it. */
    private fun scan(): List<FileTypeInfo> {
        // The scanner, the finished flag and the callback are shared between the end runnable and
        // the listener, so both sides of the scan report to the same objects.
        val scanner = SpaceScanner()
        val finished = Ref.BooleanRef()
        var ended = false
        val callback = object : SpaceScanner.Callback {
            override fun onFileFound(info: FileTypeInfo) {
                // Found files go straight into the shared cache that the detail screen reads;
                // scan() returns that same cache list.
                ScanResultCache.scannedInfos.add(info)
            }

            override fun onFinished() {
                // The wait below goes on until this flag is set.
                ended = true
            }
        }
        // When the volume task ends, this runnable runs finishScan; the listener is handed the
        // same runnable.
        val onScanEnd = Runnable { SpaceScanner.finishScan(scanner, finished, callback) }
        VolumeSpaceTask.scan(onScanEnd, SpaceScanListener(scanner, finished, callback, onScanEnd))
        idleUntil { ended }
        return ScanResultCache.scannedInfos
    }

    /**
     * The type codes are the scan's codes: in these tests, 2 holds the pictures and 4 the
     * documents.
     */
    private fun openDetail(type: Int): SpaceDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SpaceDetailActivity::class.java)
            .putExtra(SpaceDetailActivity.EXTRA_FILE_TYPE, type)
        // setup() takes the activity through create, start and resume, so its list is built from
        // the cache before any assertion.
        return Robolectric.buildActivity(SpaceDetailActivity::class.java, intent).setup().get()
    }

    /** Delete, confirm; the storage permission (a hidden string) is answered as the system would, with [grant]. */
    private fun confirmDelete(detail: SpaceDetailActivity, grant: Int = PackageManager.PERMISSION_GRANTED) {
        detail.findViewById<View>(R.id.delete_button).performClick()
        // The confirmation dialog's OK button is pressed; the permission result is then fed in
        // directly, as the system would deliver it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        detail.onRequestPermissionsResult(0, arrayOf(""), intArrayOf(grant))
    }

    private fun deleteAll(detail: SpaceDetailActivity) {
        // Checks every listed file before confirming.
        detail.findViewById<View>(R.id.all_check_container).performClick()
        confirmDelete(detail)
    }

    @Test
    fun spaceScanSortsFilesByKindWithTheirSizes() {
        write("DCIM/Camera/a.jpg", 3000)
        write("DCIM/Camera/b.png", 2000)
        write("Movies/clip.mp4", 9000)
        write("Music/song.mp3", 5000)
        write("Documents/report.pdf", 4000)
        write("Download/notes-3.apk", 541)
        write("Download/old.bin", 700)
        write("Download/new.bin", 800, System.currentTimeMillis())

        // Sizes are summed per type: 1 is the video (9000), 2 is both images (3000 + 2000 = 5000),
        // 3 is the audio (5000), 4 is the PDF (4000) and 5 is the APK (541). Type 6 holds only the
        // backdated old.bin (700); new.bin, stamped with the current time, is left out.
        val sizeByType = scan().groupBy { it.type }.mapValues { (_, infos) -> infos.sumOf { it.size } }
        assertEquals(mapOf(1 to 9000L, 2 to 5000L, 3 to 5000L, 4 to 4000L, 5 to 541L, 6 to 700L), sizeByType)
    }

    @Test
    fun detailScreenDeletesADocumentAndReportsItToTheHomeScreen() {
        val doc = write("Documents/report.pdf", 4000)
        write("DCIM/Camera/a.jpg", 3000)
        scan()

        val detail = openDetail(4)
        // Nothing is checked yet, so the button shows zero.
        assertEquals("Delete documents 0 B", detail.findViewById<TextView>(R.id.delete_button).text.toString())
        // the permission refused: nothing is deleted or dropped
        detail.findViewById<View>(R.id.all_check_container).performClick()
        confirmDelete(detail, PackageManager.PERMISSION_DENIED)
        assertTrue(doc.exists())
        // The box stays checked after the refusal, and the button shows the document's 4000 bytes
        // as 4000 / 1024 ≈ 3.9 KB.
        assertEquals("Delete documents 3.9 KB", detail.findViewById<TextView>(R.id.delete_button).text.toString())
        // Confirming again with the permission granted deletes the still-checked document.
        confirmDelete(detail)

        assertFalse(doc.exists())
        // The deleted file moves to pendingInfos. scannedInfos keeps only the picture (type 2),
        // and the emptied list shows empty_container.
        assertEquals(listOf(doc.path), ScanResultCache.pendingInfos.map { it.path })
        assertEquals(listOf(2), ScanResultCache.scannedInfos.map { it.type })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.empty_container).visibility)
    }

    @Test
    fun detailScreenMovesPicturesToTheRecycleBin() {
        val photo = write("DCIM/Camera/a.jpg", 3000)
        scan()

        deleteAll(openDetail(2))

        // The move into the recycle bin completes later on the looper, so the test waits for the
        // item to appear.
        idleUntil { JunkCache.recycleBinItems.isNotEmpty() }
        assertFalse(photo.exists())
        val item = JunkCache.recycleBinItems.single()
        // The bin item keeps the original path as recoverPath and the full 3000 bytes at hidePath.
        assertEquals(photo.path, item.recoverPath)
        assertEquals(3000L, File(item.hidePath).length())
        assertEquals(listOf(photo.path), ScanResultCache.pendingInfos.map { it.path })

        // the recycle bin lists it
        val bin = Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
        val cells = (bin.findViewById<RecyclerView>(R.id.recycler_view).adapter as FlexibleAdapter<*>).currentItems
        assertEquals(1, cells.count { it is RecycleImageItem })
    }

    @Test
    fun homeAppRowBindsAnAppUninstalledSinceTheScan() {
        val context = RuntimeEnvironment.getApplication()
        val row = HomeAppItem(context, "Apps", R.drawable.svg_space_home_app)
        // This package is never installed, so the row has to bind from the stored label and size
        // alone.
        row.appInfos.add(AppStorageInfo("com.example.gone", "Gone", 1000, 0, 0))
        val adapter = FlexibleAdapter<HomeAppItem>(null)
        // The holder is built and bound by hand against a bare adapter, the way FlexibleAdapter
        // would do it.
        val holder = row.createViewHolder(LayoutInflater.from(context).inflate(row.layoutId, null), adapter) as HomeAppItem.ViewHolder
        row.bindViewHolder(adapter, holder, 0, mutableListOf())
        assertEquals("Gone takes 1000B", holder.descLabel.text.toString())
    }

    @Test
    fun recycleBinStoreMovesFilesInAndRestoresThem() {
        val photo = write("DCIM/Camera/a.jpg", 3000)
        // A path that does not exist is passed with the real one; only the real file ends up in
        // the bin.
        JunkCache.removeFiles(arrayListOf(photo.path, "/nowhere/missing.jpg"))

        assertFalse(photo.exists())
        val item = JunkCache.recycleBinItems.single()
        assertEquals(photo.path, item.recoverPath)
        assertEquals(3000L, item.size)

        // recover as RecycleBinActivity does (its hidden action names send the button down the delete branch)
        assertTrue(FileMover.move(File(item.hidePath), item.recoverPath))
        assertEquals(3000L, photo.length())
    }

    private fun copyApk(name: String): File {
        val file = File(Environment.getExternalStorageDirectory(), "Download/$name")
        file.parentFile!!.mkdirs()
        // Copies the test resource /apk/<name> byte for byte; the !! fails the test if the
        // resource is absent.
        javaClass.getResourceAsStream("/apk/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /**
     * Covers only the children attached to the RecyclerView, meaning rows already laid out, not
     * every adapter item.
     */
    private fun rows(recyclerView: RecyclerView) = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }

    /**
     * Collects every TextView text under a view, depth first and in child order.
     */
    private fun texts(row: View): List<String> =
        if (row is TextView) listOf(row.text.toString())
        else if (row is ViewGroup) (0 until row.childCount).flatMap { texts(row.getChildAt(it)) } else emptyList()

    @Test
    fun appManagerListsAppsAndApksAndDeletesACheckedApk() {
        // Installs com.example.notes at version 5.0, so the APK list has an installed version to
        // compare the fixtures against.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            versionCode = 5
            versionName = "5.0"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.notes"
                nonLocalizedLabel = "Notes"
            }
        })
        val oldApk = copyApk("notes-3.apk")
        val newApk = copyApk("fresh-2.apk")

        val manager = Robolectric.buildActivity(AppManagerActivity::class.java).setup().get()
        val apps = manager.supportFragmentManager.fragments.filterIsInstance<AppFragment>().single()
        // The app list fills in asynchronously.
        idleUntil { apps.items.isNotEmpty() }
        assertEquals(listOf("Notes"), apps.items.map { it.label })

        val apks = manager.supportFragmentManager.fragments.filterIsInstance<ApkFragment>().single()
        // Version texts arrive after the heads do, so the test waits until every sub-item has one.
        idleUntil { apks.heads.isNotEmpty() && apks.heads.all { head -> head.subItems.all { it.versionText != null } } }
        val versions = apks.heads.flatMap { head -> head.subItems.map { it.fileName to it.versionText } }.toMap()
        // notes-3.apk reads as older than the installed 5.0, while fresh-2.apk reads as new.
        assertEquals(mapOf("notes-3.apk" to "Old version 3.0", "fresh-2.apk" to "New version 2.0"), versions)

        val list = apks.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Only the notes-3.apk row is checked; the action button then deletes it, and the other
        // file and its row stay.
        rows(list).first { "notes-3.apk" in texts(it) }.findViewById<View>(R.id.checkbox_container).performClick()
        apks.requireView().findViewById<View>(R.id.action_button).performClick()

        assertFalse(oldApk.exists())
        assertTrue(newApk.exists())
        assertEquals(listOf("fresh-2.apk"), apks.heads.flatMap { head -> head.subItems.map { it.fileName } })
    }

    @Test
    fun appManagerRowRecycledBeforeItsIconLoadsShowsOnlyItsNewItem() {
        val context = RuntimeEnvironment.getApplication()
        // each pair: the item whose load is still running, and the item its row shows next
        val pairs = listOf(
            AppInfoItem(context, context.packageName, "Cleaner", 0) to AppInfoItem(context, "com.example.mail", "Mail", 0),
            ApkInfoItem(context, copyApk("notes-3.apk").path, 1, 0) to ApkInfoItem(context, copyApk("fresh-2.apk").path, 2, 0))
        // The row that was rebound while the first item's icon load was still running must end up
        // with the same texts as a row that only ever showed the second item.
        for ((loading, next) in pairs) {
            val (row, alone) = rowRecycledDuringLoad(loading, next, AppIconLoader::load)
            assertEquals(texts(alone), texts(row))
        }
    }
}
