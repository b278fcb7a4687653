/*
 * Robolectric tests for a chat app's special-clean screens. They write junk under the app's
 * storage folders and open the screens from the main entry list. They then check scanning, the
 * detail screens, deletion through the bottom flash button and the sizes saved in PreferenceStore.
 * Home rows are filled by hand through scannedRow and opened through openRow. A detail screen's
 * deletion shows on the home row only after the home activity is paused and resumed. Permission
 * refusals go straight into onRequestPermissionsResult, and the last test redirects Lottie's
 * executor so animation loading runs on the main looper.
 */
package com.oh.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.donepage.list.DonePageListItem
import com.oh.app.cleanmastermodules.specialclean.content.WXCleanContentActivity
import com.oh.app.cleanmastermodules.specialclean.filedetail.FileDetailActivity
import com.oh.app.cleanmastermodules.specialclean.home.CommItem
import com.oh.app.cleanmastermodules.specialclean.imagedetail.ImageDetailActivity
import com.oh.app.cleanmastermodules.specialclean.imagedetail.PreviewFragment
import com.oh.app.cleanmastermodules.specialclean.home.SpecialCleanActivity
import com.oh.app.view.BottomButtonLayout
import com.oh.clean.api.AppJunkTask
import com.oh.clean.data.AppJunkInfo
import common.app.module.core.CleanConfig
import common.app.module.core.PreferenceStore
import core.app.module.common.StringCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class SpecialCleanTest {
    /**
     * Unlike the space tests, files keep their current modification time unless a test sets one.
     */
    private fun write(path: String, size: Int) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * Returns the intent that the main screen starts when the entry titled title is opened.
     */
    private fun openEntry(title: String): Intent {
        val main = openMainEntry(title)
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun wechatCleanDeletesSafeJunkAndOpensDonePage() {
        // the storage permission the screen asks for (its name is hidden)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringCipher.decode(""))
        // Only the cache file is expected to be cleaned; the picture must survive.
        val cache = write("tencent/MicroMsg/cache/c1.tmp", 3000)
        val picture = write("tencent/MicroMsg/image2/a.jpg", 5000)

        val main = openMainEntry("WeChat Clean")
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(SpecialCleanActivity::class.java, intent).setup().get()
        assertEquals("Junk found in WeChat", screen.findViewById<TextView>(R.id.tip_label).text)
        assertEquals("WeChat Clean", screen.supportActionBar?.title)

        val button = screen.findViewById<BottomButtonLayout>(R.id.bottom_button_layout)
        // the card holds the cache file, checked, and nothing else
        idleUntil(Duration.ofMillis(100)) { button.isPositive }
        // The scan saves the size it found, 3000 bytes, which is the cache file alone.
        assertEquals(3000L, PreferenceStore.getStore(CleanConfig.prefName).getLong(CleanConfig.wxCleanedKey, 0))
        // the storage permission refused in the system dialog: no new scan holds the screen's touches
        screen.onRequestPermissionsResult(0, arrayOf(StringCipher.decode("")), intArrayOf(PackageManager.PERMISSION_DENIED))
        // False means the touch view does not consume the press, so the screen still takes input
        // after the refusal.
        assertFalse(screen.findViewById<View>(R.id.touch_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        button.flashButton.performClick()
        idleUntil(Duration.ofMillis(100)) { shadowOf(screen).nextStartedActivity?.component?.className == DonePagePreActivity::class.java.name }
        idleUntil(Duration.ofMillis(100)) { !cache.exists() }
        assertTrue(picture.exists())
        assertTrue(screen.isFinishing)
        // After cleaning, wxSizeKey holds the 3000 bytes removed and the running total is no
        // longer zero.
        assertEquals(3000L, PreferenceStore.getStore(CleanConfig.prefName).getLong(CleanConfig.wxSizeKey, 0))
        assertFalse(PreferenceStore.getStore(CleanConfig.prefName).getLong(CleanConfig.totalKey, 0) == 0L)
    }

    @Test
    fun appJunkTaskMarksCacheFilesSafeAndKeepsMediaApart() {
        write("tencent/MobileQQ/temp/t.tmp", 100)
        write("tencent/MobileQQ/chatpic/p.jpg", 200)
        write("tencent/MicroMsg/cache/other.tmp", 300)
        val found = ArrayList<AppJunkInfo>()
        var finished = false
        // The handler is on the main looper, so listener callbacks arrive as the test idles that
        // looper.
        AppJunkTask(Handler(Looper.getMainLooper())).start(AppJunkTask.CATEGORY_QQ, object : AppJunkTask.Listener() {
            override fun onJunkFound(info: AppJunkInfo) { found.add(info) }
            override fun onFinished() { finished = true }
        })
        idleUntil(Duration.ofMillis(100)) { finished }
        // Sorted by size, t.tmp (100) comes before p.jpg (200), flagged true and false. The
        // 300-byte file outside this category's folder is never reported.
        assertEquals(listOf("t.tmp" to true, "p.jpg" to false), found.sortedBy { it.size }.map { File(it.fileName).name to it.isPlaceholder })
        assertEquals("com.tencent.mobileqq", found.single { !it.isPlaceholder }.packageName)
    }

    /** The WeChat home's row [groupType] after the scan, given [files] (the scan routes media by hidden package names: they reach no row). */
    private fun scannedRow(home: ActivityController<SpecialCleanActivity>, groupType: Int, files: List<File>): CommItem {
        val adapter = home.get().findViewById<RecyclerView>(R.id.recycler_view).adapter as FlexibleAdapter<*>
        // Takes the first CommItem with the wanted group type; the tests use 3 for images and 4
        // for files.
        val row = adapter.currentItems.filterIsInstance<CommItem>().first { it.groupType == groupType }
        idleUntil(Duration.ofMillis(100)) { !row.scanning }
        // The row's own scan must end empty; the files are then added with path and fileName both
        // set to the full path, and size and time read from disk.
        assertEquals(0L, row.totalSize)
        files.forEach { f -> row.addJunkInfo(AppJunkInfo().apply { path = f.path; fileName = f.path; size = f.length(); lastModified = f.lastModified() }) }
        return row
    }

    /** Taps [row] on [home]; returns the intent it starts its detail screen with. */
    private fun openRow(home: ActivityController<SpecialCleanActivity>, row: CommItem): Intent {
        val adapter = home.get().findViewById<RecyclerView>(R.id.recycler_view).adapter as FlexibleAdapter<*>
        val holder = row.createViewHolder(LayoutInflater.from(home.get()).inflate(row.layoutId, null), adapter)
        // Binds at position 1 so the row's views and click handler exist, then taps it.
        row.bindViewHolder(adapter, holder, 1, mutableListOf<Any>())
        holder.itemView.performClick()
        return shadowOf(home.get()).nextStartedActivity
    }

    @Test
    fun imageDetailBucketsByAgeAndItsDeletionLowersTheHomeRowOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringCipher.decode(""))
        val now = System.currentTimeMillis()
        // Ages of 0, 20, 100 and 300 days (86,400,000 ms each) with sizes of 1000 to 4000 bytes,
        // so p3 is both the oldest and the largest.
        val pictures = listOf(0L, 20L, 100L, 300L).mapIndexed { i, days ->
            write("tencent/MicroMsg/image2/p$i.jpg", 1000 * (i + 1)).apply { setLastModified(now - days * 86_400_000L) }
        }
        val home = Robolectric.buildActivity(SpecialCleanActivity::class.java, openEntry("WeChat Clean")).setup()
        val imageRow = scannedRow(home, 3, pictures)
        val sent = openRow(home, imageRow)
        // type, title and source share the hidden key "": the source (a String) is left, the screen reads type -1 and closes
        assertTrue(Robolectric.buildActivity(ImageDetailActivity::class.java, sent).setup().get().isFinishing)

        val detail = Robolectric.buildActivity(ImageDetailActivity::class.java, Intent(sent).putExtra("", 3)).setup().get()
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<PreviewFragment>()[1] // hidden junk types: all in tab 2
        // Each header holds exactly one picture, in the order of their ages, so the four ages fall
        // into four different buckets.
        assertEquals(pictures.map { listOf(it.name) }, tab.headers.map { h -> h.items.map { File(it.junkInfo.path).name } })
        // The 300-day bucket, which holds p3.
        val oldest = tab.headers[3]
        val tabAdapter = tab.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as FlexibleAdapter<*>
        // Bound by hand so that its checkbox exists to be clicked.
        val headHolder = oldest.createViewHolder(LayoutInflater.from(detail).inflate(oldest.layoutRes, null), tabAdapter)
        oldest.bindViewHolder(tabAdapter, headHolder, 3, mutableListOf())
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        headHolder.itemView.findViewById<View>(R.id.checkbox_container).performClick()
        // the storage permission refused in the system dialog: the checked picture stays
        tab.onRequestPermissionsResult(0, arrayOf(StringCipher.decode("")), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The refused permission leaves the checked picture in place.
        assertEquals(1, oldest.items.size)
        detail.findViewById<BottomButtonLayout>(R.id.bottom_button_layout).flashButton.performClick()
        // Flash button, then the dialog's OK, deletes p3.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        idleUntil(Duration.ofMillis(100)) { !pictures[3].exists() }

        // Pause and resume make the home screen update the row: 1000 + 2000 + 3000 = 6000, with
        // only p0 to p2 left.
        home.pause().resume()
        assertEquals(6000L, imageRow.totalSize)
        assertEquals(pictures.take(3).map { it.path }, imageRow.junkInfos.map { it.path })
    }

    @Test
    fun fileDetailKeepsItsFilesWhenRecreatedAndItsDeletionLowersTheHomeRowOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringCipher.decode(""))
        val old = System.currentTimeMillis() - 300 * 86_400_000L
        // a.doc keeps the current time and b.doc is backdated 300 days, so the two files fall into
        // separate heads.
        val files = listOf(write("tencent/MicroMsg/Download/a.doc", 2000), write("tencent/MicroMsg/Download/b.doc", 1000).apply { setLastModified(old) })
        val home = Robolectric.buildActivity(SpecialCleanActivity::class.java, openEntry("WeChat Clean")).setup()
        val fileRow = scannedRow(home, 4, files)
        val detail = Robolectric.buildActivity(FileDetailActivity::class.java, Intent(openRow(home, fileRow)).putExtra("", 4)).setup()
        fun listed(): List<String> = detail.get().headList.flatMap { head -> head.items.map { File(it.junkInfo.path).name } }
        // the older group's box checks b.doc
        val olderHead = detail.get().headList[1]
        val adapter = detail.get().adapter
        val headHolder = olderHead.createViewHolder(LayoutInflater.from(detail.get()).inflate(olderHead.layoutRes, null), adapter)
        olderHead.bindViewHolder(adapter, headHolder, 1, mutableListOf())
        headHolder.itemView.findViewById<View>(R.id.checkbox_container).performClick()
        detail.get().bottomButtonLayout.flashButton.performClick()
        // The list drops b.doc as soon as the button is pressed.
        assertEquals(listOf("a.doc"), listed())

        // rotated: the screen is made again with what is left
        detail.recreate()
        assertEquals(listOf("a.doc"), listed())
        // The file itself is removed later.
        idleUntil { !files[1].exists() }
        home.pause().resume()
        assertEquals(listOf(files[0].path), fileRow.junkInfos.map { it.path })
    }

    @Test
    fun wechatPromptShowsTheLastSizeAndItsOkLikeTheDonePageCardOpensWechatClean() {
        // 5 × 1024 × 1024 bytes, which the prompt shows as "≈ 5 MB".
        PreferenceStore.getStore(CleanConfig.prefName).putLong(CleanConfig.wxCleanedKey, 5L * 1024 * 1024)
        val intent = openEntry("WeChat junk prompt")
        // Cleared so a cached composition from an earlier test cannot skip the load.
        LottieCompositionFactory.clearCache(RuntimeEnvironment.getApplication())
        val executor = LottieTask.EXECUTOR
        // Lottie tasks now post to the main looper, so the load failure is thrown from idle()
        // below rather than on a worker thread.
        LottieTask.EXECUTOR = Executor { Handler(Looper.getMainLooper()).post(it) }
        val prompt = Robolectric.buildActivity(WXCleanContentActivity::class.java, intent).create().get()
        // the animation's asset name is hidden: Lottie fails to load "" and throws on the main thread
        assertThrows(IllegalStateException::class.java) { shadowOf(Looper.getMainLooper()).idle() }
        // LottieTask.EXECUTOR is static, so it is put back for the tests that follow.
        LottieTask.EXECUTOR = executor
        assertEquals("≈ 5 MB of WeChat junk can be cleaned", prompt.findViewById<TextView>(R.id.titleTextView).text.toString())
        prompt.findViewById<View>(R.id.okButton).performClick()
        assertTrue(prompt.isFinishing)
        val wx = shadowOf(prompt).nextStartedActivity
        assertEquals(SpecialCleanActivity::class.java.name, wx.component!!.className)
        // The default is 1, so reading 3 proves the intent carried the clean-type extra.
        assertEquals(3, wx.getIntExtra(SpecialCleanActivity.EXTRA_CLEAN_TYPE, 1))

        val card = DonePageListItem(prompt, 0) // the done page's WeChat card
        val cards = FlexibleAdapter<DonePageListItem>(null)
        val holder = card.createViewHolder(LayoutInflater.from(prompt).inflate(card.layoutRes, null), cards)
        // The card is bound by hand so its click handler exists; tapping it must start the same
        // clean type 3.
        card.bindViewHolder(cards, holder, 0, mutableListOf())
        holder.itemView.performClick()
        assertEquals(3, shadowOf(prompt).nextStartedActivity.getIntExtra(SpecialCleanActivity.EXTRA_CLEAN_TYPE, 1))
    }
}
