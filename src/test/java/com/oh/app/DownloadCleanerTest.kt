/*
 * Drives the download cleaner screen under Robolectric, from the main entry to the done page and
 * back. Six files of known size and age are written to the public Download folder. The screen's
 * own scan shows five empty tabs, so the test runs the scanner's collectFile itself, puts the
 * results into the activity's private items field and calls refreshUI by reflection. It then
 * checks how files are grouped by type and age and checks two of them, one by its row check box
 * and one by its group's select-all. Last, it confirms the delete dialog and follows the two
 * rescans. The helpers field, pages and rows reach private state and lay out each page so its row
 * views exist before they are clicked.
 */
package com.oh.app

import android.os.Environment
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.downloadcleaner.DownloadCleanerActivity
import com.oh.app.cleanmastermodules.downloadcleaner.item.DownloadInfoItem
import com.oh.app.cleanmastermodules.photovideoclean.item.PreviewHeadItem
import com.oh.app.view.BottomButtonLayout
import common.app.module.core.DownloadFileScanner
import common.app.module.core.DownloadInfo
import common.app.module.core.FileSizeFormatter
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadCleanerTest {
    /**
     * The first product, 86400, is an Int, and the multiply by 1000L makes the result a Long. This
     * keeps ageDays * day from overflowing: 200 days is 17,280,000,000 ms, above Int.MAX_VALUE.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Robolectric's fake external storage backs this folder, and file() creates it on first use.
     */
    private val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /** A file of [size] bytes in Download, last changed [ageDays] ago. */
    private fun file(name: String, size: Int, ageDays: Long) = File(download, name).apply {
        // writeBytes fails when the folder is missing, so the parent folders are made first. The
        // call does nothing once they exist.
        parentFile!!.mkdirs()
        // Zero-filled bytes make the file's length exactly size, which the size sums further down
        // depend on.
        writeBytes(ByteArray(size))
        // Back-dates the modified time. For example, ageDays 20 gives now minus 1,728,000,000 ms,
        // which lands b.mp4 in the second age group checked below.
        setLastModified(System.currentTimeMillis() - ageDays * day)
    }

    /**
     * The cast is unchecked, so a wrong T in the call only fails where the value is first used as
     * that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(screen: DownloadCleanerActivity, name: String) =
        DownloadCleanerActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen) as T

    private fun pages(screen: DownloadCleanerActivity) = field<List<View>>(screen, "pageViews")

    /** The rows of a tab page, laid out: (row item, its view). */
    private fun rows(page: View): List<Pair<Any, View>> {
        // Each tab page with rows is a RecyclerView whose adapter is a FlexibleAdapter.
        val list = page as RecyclerView
        // The page is never attached to a measured window, so it is measured and laid out here by
        // hand. The 6000 px height lets every row bind; otherwise findViewHolderForAdapterPosition
        // returns null for off-screen rows and the !! below throws.
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        // currentItems holds both group head items and the child rows shown under them, in display
        // order.
        val items = (list.adapter as FlexibleAdapter<*>).currentItems
        return items.indices.map { items[it] to list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun listsDownloadsByTypeAndAgeAndDeletesTheChecked() {
        // The sizes are chosen so the two files checked later sum to a known total: d.apk 4000 +
        // e.pdf 5000 = 9000. The ages of 1, 2 and 3 days fall in the first age group; 20, 100 and
        // 200 days each fall in a later one.
        val picture = file("a.jpg", 1000, 1)
        val video = file("b.mp4", 2000, 20)
        val document = file("c.pdf", 3000, 100)
        val apk = file("d.apk", 4000, 2)
        val old = file("e.pdf", 5000, 200)
        val song = file("f.mp3", 600, 3)

        // The returned MainActivity has the screen's start intent queued, and the next line builds
        // the cleaner from it.
        val main = openMainEntry("Download cleaner")
        // The storage permissions' names are hidden (""): asking for "" throws, so they are granted under that name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("")
        // setup() runs create, start, resume and visible, so the screen's scan has begun when this
        // returns.
        val screen = Robolectric.buildActivity(DownloadCleanerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The scan skips every entry whose name contains the hidden "": all five tabs are empty.
        idleUntil { pages(screen).size == 5 }
        assertTrue(pages(screen).none { it is RecyclerView })

        // What the scan hands on for these files, from its own collectFile over the download folder.
        val found = ArrayList<DownloadInfo>()
        // Walks the top-level entries of every download folder the scanner knows and lets
        // collectFile decide what counts as a download. The !! assumes each listed folder exists.
        DownloadFileScanner.downloadDirs.flatMap { File(it).listFiles()!!.toList() }.forEach { DownloadFileScanner.collectFile(it, found) }
        val changed = ArrayList<DownloadInfoItem>()
        // Each DownloadInfoItem's callback appends the item to changed, so later check-box clicks
        // can be counted.
        DownloadCleanerActivity::class.java.getDeclaredField("items").apply { isAccessible = true }
            .set(screen, found.map { DownloadInfoItem(it) { item -> changed += item } })
        // refreshUI takes the activity as its argument and rebuilds the tabs from the injected
        // items.
        DownloadCleanerActivity::class.java.getDeclaredMethod("refreshUI", DownloadCleanerActivity::class.java)
            .apply { isAccessible = true }.invoke(screen, screen)

        // Tabs: all, type 1 (video), 2 (picture), 5/6 (APK), 4 (document); each grouped by age.
        val tabs = pages(screen).map { page -> rows(page).map { it.first } }
        // For one tab, this gives the set of file names under each PreviewHeadItem in head order,
        // so an age group with no files still shows up as an empty set.
        fun groups(tab: Int) = tabs[tab].filterIsInstance<PreviewHeadItem<DownloadInfoItem>>()
            .map { head -> head.items.map { File(it.info.path).name }.toSet() }
        // The all tab puts the 1-, 2- and 3-day files together, then one group each for 20, 100
        // and 200 days.
        assertEquals(listOf(setOf("a.jpg", "d.apk", "f.mp3"), setOf("b.mp4"), setOf("c.pdf"), setOf("e.pdf")), groups(0))
        assertEquals(listOf(setOf(), setOf("b.mp4"), setOf(), setOf()), groups(1))
        assertEquals(listOf(setOf("a.jpg"), setOf(), setOf(), setOf()), groups(2))
        assertEquals(listOf(setOf("d.apk"), setOf(), setOf(), setOf()), groups(3))
        assertEquals(listOf(setOf(), setOf(), setOf("c.pdf"), setOf("e.pdf")), groups(4))

        // The APK by its check box, the old document by its group's select-all.
        val apkRow = rows(pages(screen)[3]).first { (it.first as? DownloadInfoItem)?.info?.path == apk.path }
        apkRow.second.findViewById<View>(R.id.checkbox_container).performClick()
        // Exactly one change callback fired, for the APK row only.
        assertEquals(listOf(apkRow.first), changed)
        // The last head in the document tab is the oldest age group, which holds only e.pdf.
        val oldHead = rows(pages(screen)[4]).last { it.first is PreviewHeadItem<*> }
        oldHead.second.findViewById<View>(R.id.threeStateView).performClick()
        val button = screen.findViewById<BottomButtonLayout>(R.id.delete_button_layout)
        // With something checked, the bottom button turns positive and its label carries the
        // checked total: 4000 + 5000 = 9000 bytes, formatted by FileSizeFormatter.
        assertTrue(button.isPositive)
        assertEquals("Clean " + FileSizeFormatter.format(9000, true), button.flashButton.text.toString())

        button.flashButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<TextView>(R.id.title_label).text as Spanned
        // single() also asserts that the dialog title has exactly one bold span.
        val bold = title.getSpans(0, title.length, StyleSpan::class.java).single()
        // The bold part is the count of checked files, 2.
        assertEquals("2", title.subSequence(title.getSpanStart(bold), title.getSpanEnd(bold)).toString())
        dialog.findViewById<View>(R.id.ok_button).performClick()
        // Keeps only the files still on disk: the APK and the old PDF are gone and the other four
        // are untouched.
        assertEquals(listOf(picture, video, document, song), listOf(picture, video, document, apk, old, song).filter { it.exists() })
        val done = shadowOf(screen).nextStartedActivityForResult
        assertEquals(DonePagePreActivity::class.java.name, done.intent.component!!.className)

        // One rescan after the delete, and one on the return from the done page: still five tabs.
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        // The rescan after the delete again finds nothing, so every page falls back to an empty
        // view.
        idleUntil { pages(screen).none { it is RecyclerView } }
        val before = pager.adapter
        // Result code 0 is RESULT_CANCELED. Returning it from the done page triggers the second
        // rescan, which installs a new pager adapter.
        shadowOf(screen).receiveResult(done.intent, 0, null)
        idleUntil { pager.adapter !== before }
        assertEquals(5, pager.adapter!!.count)
        assertNotSame(before, pager.adapter)
        // The confirm click also closed the dialog.
        assertFalse(dialog.isShowing)
    }
}
