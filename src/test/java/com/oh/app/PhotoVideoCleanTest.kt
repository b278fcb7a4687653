/*
 * Robolectric tests drive the photo and video clean screens end to end over a fake media store.
 * setUp registers FakeMediaProvider under the media authority, writes real files under external
 * storage and inserts one row per file, so the app's scan reads exactly six photos: a look-alike
 * pair in DCIM/Camera, a 3,500,000-byte large.jpg, two distinct screenshots and one photo in a
 * Trips folder. Each test opens a screen from MainActivity, treats the progress bar going GONE as
 * the end of the scan, then follows the started intents screen by screen with next(). After each
 * click it checks the views and the shared caches DuplicatePhotoCache, PhotoScanCache, JunkCache
 * and CompleteShowData.
 */
package com.oh.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import c.a.m.c.DuplicatePhotoCache
import c.a.m.c.FileSizeFormatter
import c.a.m.c.PhotoItem
import com.app.module.common.JunkCache
import com.oh.app.cleanmastermodules.photomanager.PhotoManagerActivity
import com.oh.app.cleanmastermodules.photovideoclean.AlbumActivity
import com.oh.app.cleanmastermodules.photovideoclean.CompleteShowActivity
import com.oh.app.cleanmastermodules.photovideoclean.DuplicatePhotosActivity
import com.oh.app.cleanmastermodules.photovideoclean.ImagePreviewActivity
import com.oh.app.cleanmastermodules.photovideoclean.PhotoVideoCleanHomeActivity
import com.oh.app.cleanmastermodules.photovideoclean.item.AlbumItem
import com.oh.app.cleanmastermodules.photovideoclean.item.HeadItem
import com.oh.app.cleanmastermodules.photovideoclean.item.ImageItem
import com.oh.app.cleanmastermodules.recyclebin.RecycleBinActivity
import com.oh.app.cleanmastermodules.recyclebin.item.RecycleImageItem
import com.oh.app.main.MainActivity
import common.app.modules.core.PhotoScanCache
import core.app.module.common.CompleteShowData
import core.app.modules.common.PhotoInfo
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Random
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoVideoCleanTest {

    /** MediaStore's images and videos: the rows the test inserts. A query waits until [gate] is open. */
    class FakeMediaProvider : ContentProvider() {
        /**
         * Shared by every provider instance and every test, so setUp puts back an open latch after
         * a test has closed it.
         */
        companion object {
            /**
             * A latch with count zero lets await return at once; a test swaps in a latch of count
             * one to hold every query until it counts down. Volatile so a query running off the
             * test thread reads the latch the test thread last assigned.
             */
            @Volatile var gate = CountDownLatch(0)
        }
        /**
         * Rows are kept per URI path, so images and videos keep separate lists; nothing is ever
         * removed from them.
         */
        private val rows = HashMap<String, MutableList<ContentValues>>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val list = rows.getOrPut(uri.path!!) { ArrayList() }
            // The _ID is the list size before the add plus one, so the first row of a path gets 1
            // and the second gets 2, and the URI returned below ends in that same ID.
            list.add(ContentValues(values).apply { put(MediaStore.MediaColumns._ID, list.size + 1L) })
            return Uri.withAppendedPath(uri, list.size.toString())
        }
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): MatrixCursor {
            gate.await()
            // Selection, arguments and sort order are ignored: every row of the path comes back in
            // insertion order, with columns laid out as in projection and null for a column the
            // row never got; a path with no rows yields an empty cursor.
            return MatrixCursor(projection).apply { rows[uri.path].orEmpty().forEach { r -> addRow(projection!!.map { r.get(it) }) } }
        }
        override fun getType(uri: Uri) = null
        /**
         * Deletes and updates leave the rows as they are and report zero rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Read anew on every use; every file the tests write is placed below it.
     */
    private val root get() = Environment.getExternalStorageDirectory()
    /**
     * The two look-alike photos in DCIM/Camera; only the second carries the one-pixel change.
     */
    private lateinit var pair: List<File>
    /**
     * A 3,500,000-byte file in DCIM/Camera, the only photo the too-large tile lists.
     */
    private lateinit var large: File
    /**
     * Two screenshots in Pictures/Screenshots with different seeds and tints.
     */
    private lateinit var screenshots: List<File>
    /**
     * The only photo in Pictures/Trips, which makes the Trips album.
     */
    private lateinit var albumPhoto: File

    /** A 72x64 picture of 9x8 grey blocks (from [seed]) tinted [tint]; [changed] alters one pixel slightly. */
    private fun picture(file: File, seed: Long, tint: Int, changed: Boolean = false): File {
        // Seeded, so one seed always draws the same block greys: two calls with the same seed and
        // tint differ only where [changed] sets pixel (3,3).
        val random = Random(seed)
        val bitmap = Bitmap.createBitmap(72, 64, Bitmap.Config.ARGB_8888)
        for (by in 0 until 8) for (bx in 0 until 9) {
            // g lies in 40..239 and scales each tint channel; for example, tint (255, 80, 80) with
            // g = 127 gives (127, 39, 39).
            val g = 40 + random.nextInt(200)
            val color = Color.rgb(Color.red(tint) * g / 255, Color.green(tint) * g / 255, Color.blue(tint) * g / 255)
            // Fills the 8x8 block at column bx and row by, so 9 blocks across and 8 down cover all
            // 72x64 pixels.
            for (y in 0 until 8) for (x in 0 until 8) bitmap.setPixel(bx * 8 + x, by * 8 + y, color)
        }
        // Only one of the 4,608 pixels changes, at (3,3) inside the top-left block.
        if (changed) bitmap.setPixel(3, 3, Color.rgb(1, 2, 3))
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the written pixels survive, the changed one included; the quality
        // argument of 100 has no effect for PNG.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Inserts one images row for [file]; the size is read from disk, so the file must be written
     * first.
     */
    private fun insert(file: File, ageDays: Long = 1) {
        val now = System.currentTimeMillis() / 1000
        RuntimeEnvironment.application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.SIZE, file.length())
            // DATE_ADDED is in seconds: the default age of 1 day puts it 86,400 seconds before
            // now.
            put(MediaStore.MediaColumns.DATE_ADDED, now - ageDays * 24 * 3600)
        })
    }

    /**
     * Runs before every test and resets the provider and its latch; the app's caches are not
     * touched here.
     */
    @Before
    fun setUp() {
        // Registers the fake under the media authority, so the MediaStore content URIs the app
        // queries reach it.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        // A test that closes the latch may end without opening it; a fresh count-zero latch keeps
        // this test's queries from blocking.
        FakeMediaProvider.gate = CountDownLatch(0)
        // The storage permission's name is hidden (""): granted under that name, as the user's grant would be.
        shadowOf(RuntimeEnvironment.application).grantPermissions("")
        val camera = File(root, "DCIM/Camera")
        // Same seed and tint, with only the second changed in one pixel: this pair is the only
        // look-alike group in the data.
        pair = listOf(picture(File(camera, "a.png"), 1, Color.rgb(255, 80, 80)),
            picture(File(camera, "b.png"), 1, Color.rgb(255, 80, 80), changed = true))
        // A repeating byte pattern 3,500,000 bytes long, written directly rather than drawn.
        large = File(camera, "large.jpg").apply { writeBytes(ByteArray(3_500_000) { it.toByte() }) }
        val shots = File(root, "Pictures/Screenshots")
        // Different seeds and tints, so the two screenshots do not look alike.
        screenshots = listOf(picture(File(shots, "s1.png"), 2, Color.rgb(80, 255, 80)),
            picture(File(shots, "s2.png"), 3, Color.rgb(80, 80, 255)))
        // Its own folder makes a fourth album, Trips; all six files are then inserted with the
        // default one-day age.
        albumPhoto = picture(File(root, "Pictures/Trips/t.png"), 4, Color.rgb(255, 255, 80))
        (pair + large + screenshots + albumPhoto).forEach { insert(it) }
    }

    /** Clicks MainActivity's entry [title] and starts the screen it opens. */
    private fun <T : Activity> openFromMain(title: String, screen: Class<T>): T {
        // The intent of the clicked entry must target [screen] before the screen is built with it,
        // extras included.
        val main = openMainEntry(title)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Takes the intent [from] started and checks its target, so each started screen is consumed
     * once and built with that intent's extras.
     */
    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun scannedHome(): PhotoVideoCleanHomeActivity {
        val home = openFromMain("Photo and video clean", PhotoVideoCleanHomeActivity::class.java)
        // Counts and tiles are read only after the progress bar has gone.
        idleUntil { home.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        return home
    }

    private fun screenshotGrid(home: Activity): ImagePreviewActivity {
        home.findViewById<View>(R.id.screenshot_area).performClick()
        // RecyclerView creates view holders only when it is laid out, so the grid gets a 1080x4000
        // layout before positions are looked up.
        return next(home, ImagePreviewActivity::class.java).also { it.recyclerView.measure(0, 0); it.recyclerView.layout(0, 0, 1080, 4000) }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * currentItems holds the adapter's shown rows in display order, headers included; the cast
     * requires a FlexibleAdapter.
     */
    private fun cells(recyclerView: RecyclerView) = (recyclerView.adapter as FlexibleAdapter<*>).currentItems

    @Test
    fun homeShowsCountsAndSizes() {
        val home = scannedHome()
        // Six photos are all the inserted rows; no row goes under the video URI, so videos count
        // zero.
        assertEquals("6", text(home, R.id.photo_amount_text_view))
        assertEquals("0", text(home, R.id.video_amount_text_view))
        // Only large.jpg is counted as too large, so its size alone fills that tile.
        assertEquals(FileSizeFormatter.format(large.length(), true), text(home, R.id.too_large_photo_size_text_view))
        assertEquals(FileSizeFormatter.format(screenshots.sumOf { it.length() }, true), text(home, R.id.screenshot_size_text_view))
        // The single group has two photos: the second preview slot shows and the third stays
        // hidden.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.duplicate_preview_image_2).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.duplicate_preview_image_3).visibility)
    }

    @Test
    fun homeOpenedAgainWhileTheScanRunsEndsItsScanToo() {
        // A closed latch holds the first screen's media query, so the second screen opens while
        // that scan is still running.
        FakeMediaProvider.gate = CountDownLatch(1)
        openFromMain("Photo and video clean", PhotoVideoCleanHomeActivity::class.java)
        val again = openFromMain("Photo and video clean", PhotoVideoCleanHomeActivity::class.java)
        // Releases every held query at once; the second screen must still finish its own scan and
        // reach the duplicates screen.
        FakeMediaProvider.gate.countDown()
        idleUntil { again.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        again.findViewById<View>(R.id.duplicate_photo_area).performClick()
        next(again, DuplicatePhotosActivity::class.java)
    }

    @Test
    fun duplicatesPreselectAllButTheBestAndDeleteIntoTheRecycleBin() {
        val home = scannedHome()
        home.findViewById<View>(R.id.duplicate_photo_area).performClick()
        val screen = next(home, DuplicatePhotosActivity::class.java)
        val list = cells(screen.findViewById(R.id.recycler_view))
        // The pair forms one group under one header.
        assertEquals(1, list.count { it is HeadItem })
        val images = list.filterIsInstance<ImageItem>()
        assertEquals(pair.map { it.path }.toSet(), images.map { it.imageInfo.path }.toSet())
        // Exactly one photo is preselected; the one left unselected shows the best flag and scores
        // at least as high.
        val selected = images.single { it.selected }
        assertTrue(images.single { !it.selected }.run { bestFlagVisible && imageInfo.score >= selected.imageInfo.score })

        // The bottom area toggles the whole selection: the first click clears it and leaves the
        // delete button unclickable, and the second click brings back the same single preselection
        // rather than selecting both.
        screen.findViewById<View>(R.id.bottom_filter_state_area).performClick()
        assertTrue(DuplicatePhotoCache.selectedPhotos.isEmpty())
        assertFalse(screen.findViewById<View>(R.id.flash_button).isClickable)
        screen.findViewById<View>(R.id.bottom_filter_state_area).performClick()
        assertEquals(listOf(selected.imageInfo), DuplicatePhotoCache.selectedPhotos.toList())

        screen.findViewById<View>(R.id.flash_button).performClick()
        // The delete asks for confirmation; only its ok button goes ahead.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ok_button).performClick()
        // Captured now, before the deleted photo's file and row go away.
        val path = selected.imageInfo.path
        // The group is left with one photo and so is gone, from the list and from the home tile's photos
        idleUntil { cells(screen.findViewById(R.id.recycler_view)).isEmpty() }
        assertTrue(DuplicatePhotoCache.previewItems.isEmpty())
        // The file is moved, not just removed: a recycle-bin entry keeps its old path as
        // recoverPath, its hidePath exists, and the scan cache drops from six photos to five.
        assertFalse(File(path).exists())
        val kept = JunkCache.recycleBinItems.single { it.recoverPath == path }
        assertTrue(File(kept.hidePath).exists())
        assertEquals(5, PhotoScanCache.photos.size)

        // The recycle bin is opened from the same home screen, which stayed alive through the
        // delete.
        home.findViewById<View>(R.id.recycler_bin_view).performClick()
        val bin = next(home, RecycleBinActivity::class.java)
        assertEquals(1, cells(bin.findViewById(R.id.recycler_view)).count { it is RecycleImageItem })
    }

    /**
     * Three more copies of b join a and b, making one group of five look-alikes, more than the
     * home tile shows as thumbnails.
     */
    @Test
    fun homePreviewDropsTheThumbnailsAndCountOfDeletedLookAlikes() {
        (1..3).forEach { insert(picture(File(root, "DCIM/Camera/c$it.png"), 1, Color.rgb(255, 80, 80), changed = true)) }
        val main = openMainEntry("Photo and video clean")
        // The controller is kept so the home screen can be stopped and restarted around the
        // delete.
        val homeController = Robolectric.buildActivity(PhotoVideoCleanHomeActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val home = homeController.get()
        idleUntil { home.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // With five look-alikes the more-text overlay shows.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.duplicate_preview_more_text_view).visibility)
        home.findViewById<View>(R.id.duplicate_photo_area).performClick()
        val screen = next(home, DuplicatePhotosActivity::class.java)
        // Stopped while the duplicates screen works, so the tile can only change when the home
        // screen restarts.
        homeController.pause().stop()

        // Two of the five look-alikes are deleted
        screen.findViewById<View>(R.id.bottom_filter_state_area).performClick()
        // Adapter position 0 is the group header, so positions 1 and 2 are the first two photos.
        val grid = screen.findViewById<RecyclerView>(R.id.recycler_view)
        listOf(1, 2).forEach {
            // Laid out again before each lookup because the previous click may have rebound the
            // rows.
            grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
            grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.item_selected_state).performClick()
        }
        screen.findViewById<View>(R.id.flash_button).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        // Five look-alikes less the two deleted leaves three preview items.
        idleUntil { DuplicatePhotoCache.previewItems.size == 3 }
        // Restarting brings the home screen back, where it must redraw its tile from the three
        // remaining look-alikes.
        homeController.restart()
        val previews = listOf(R.id.duplicate_preview_image_3, R.id.duplicate_preview_image_4,
            R.id.duplicate_preview_more_foreground, R.id.duplicate_preview_more_text_view)
        // Three thumbnails: the third slot shows, and the fourth slot and the more overlay and
        // text are hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), previews.map { home.findViewById<View>(it).visibility })
    }

    @Test
    fun tooLargeScreenshotsAndAlbumsOpenTheirPhotos() {
        val home = scannedHome()
        home.findViewById<View>(R.id.too_large_photo_area).performClick()
        // Only large.jpg is listed.
        assertEquals(listOf(large.path), next(home, ImagePreviewActivity::class.java).previewList.map { it.path })
        home.findViewById<View>(R.id.screenshot_area).performClick()
        val shots = next(home, ImagePreviewActivity::class.java)
        // Both screenshots, in any order.
        assertEquals(screenshots.map { it.path }.toSet(), shots.previewList.map { it.path }.toSet())

        home.findViewById<View>(R.id.album_area).performClick()
        val albums = next(home, AlbumActivity::class.java)
        val cards = cells(albums.findViewById(R.id.album_recycler_view)).map { it as AlbumItem }
        // The all-photos card comes first, then one card per folder, in this order.
        assertEquals(listOf("All photos", "Screenshots", "Camera", "Trips"), cards.map { it.albumName })
        val grid = albums.findViewById<RecyclerView>(R.id.album_recycler_view)
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        // Position 3 is the Trips card.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // The album name and folder path are both put under the hidden extra key: the path wins and is the title.
        val album = next(albums, ImagePreviewActivity::class.java)
        // Only the one photo in the Trips folder.
        assertEquals(listOf(albumPhoto.path), album.previewList.map { it.path })
    }

    @Test
    fun previewBucketsPhotosByAgeAndSelectsByHeader() {
        // largePhotos is filled by hand and no scan runs; it is cleared first because the cache is
        // shared and may still hold an earlier test's photos.
        PhotoScanCache.largePhotos.clear()
        val now = System.currentTimeMillis() / 1000
        // Ages of 1, 20, 100, 400 and 401 days, with 1,000 bytes per day of age; for example, 400
        // days gives 400,000 bytes.
        listOf(1L, 20L, 100L, 400L, 401L).forEach { days ->
            PhotoScanCache.largePhotos.add(PhotoItem("/p$days.jpg", days * 1000, now - days * 24 * 3600, 0.0))
        }
        // Opened directly with the too-large-photo title; the rows then come from largePhotos.
        val intent = Intent(RuntimeEnvironment.application, ImagePreviewActivity::class.java)
            .putExtra("", RuntimeEnvironment.application.getString(R.string.image_preview_activity_title_too_large_photo))
        val screen = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        val heads = screen.recyclerView.headItems
        // Four age buckets: the first three hold one photo each and the last holds the 400- and
        // 401-day photos; only that last one starts expanded.
        assertEquals(listOf(1, 1, 1, 2), heads.map { it.items.size })
        assertEquals(listOf(false, false, false, true), heads.map { it.expanded })
        val rows = screen.recyclerView.flexibleAdapter.currentItems
        // Six rows: four headers plus the two photos of the expanded last bucket.
        assertEquals(6, rows.size)
        val lookup = (screen.recyclerView.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanSizeLookup
        // Headers take the full span of 3 and photos take one cell each.
        assertEquals(listOf(3, 3, 3, 3, 1, 1), rows.indices.map { lookup.getSpanSize(it) })

        screen.recyclerView.measure(0, 0); screen.recyclerView.layout(0, 0, 1080, 4000)
        // Position 3 is the last header; its three-state box selects both of its photos, so
        // 400,000 + 401,000 = 801,000 bytes.
        screen.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.threeStateView).performClick()
        assertEquals(801_000L, screen.recyclerView.getSelectedSize())
        // The delete button's label carries the selected size.
        assertEquals("Delete " + FileSizeFormatter.format(801_000L, true), screen.bottomButtonLayout.getFlashButton().text.toString())

        screen.bottomButtonLayout.getFlashButton().performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        // The deleted photos leave the last bucket empty and collapsed, while the other buckets
        // keep their photo.
        assertEquals(listOf(1, 1, 1, 0), heads.map { it.items.size })
        assertFalse(heads[3].expanded)
    }

    @Test
    fun viewerOpensOnTheTappedPhotoAndDeletesIt() {
        val shots = screenshotGrid(scannedHome())
        // Position 0 holds the age header, so position 1 is the first screenshot and the viewer
        // opens on photo 1 of 2.
        shots.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val viewer = next(shots, CompleteShowActivity::class.java)
        assertEquals("1/2", viewer.supportActionBar?.title)
        // The viewer's list: the first entry is the one shown and the second is the other
        // screenshot.
        val (photo, other) = CompleteShowData.photos.toList()

        viewer.findViewById<View>(R.id.bottom_button).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        // After the delete the viewer moves to the remaining photo, so its title counts 1 of 1 and
        // its size label shows that photo's size.
        idleUntil { CompleteShowData.photoCount() == 1 }
        assertFalse(File(photo.path).exists())
        assertTrue(JunkCache.recycleBinItems.any { it.recoverPath == photo.path })
        idleUntil { viewer.supportActionBar?.title == "1/1" }
        assertEquals(FileSizeFormatter.format(other.size, true), text(viewer, R.id.photo_size_title_view))
    }

    @Test
    fun viewerOpenedAfterAGridDeleteHoldsTheRemainingPhotoOnly() {
        val shots = screenshotGrid(scannedHome())
        val grid = shots.recyclerView
        // Checks the first screenshot's box and deletes it from the grid.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.checkbox).performClick()
        shots.bottomButtonLayout.getFlashButton().performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        // The delete changes the rows, so the grid is laid out again; position 1 now holds the
        // remaining screenshot.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The viewer receives only the photo still in the grid.
        assertEquals("1/1", next(shots, CompleteShowActivity::class.java).supportActionBar?.title)
    }

    @Test
    fun photoManagerGroupsSimilarPhotos() {
        val screen = openFromMain("Photo manager", PhotoManagerActivity::class.java)
        // Waits for a group and for four photos in the screen's list.
        idleUntil { screen.headItems.isNotEmpty() && screen.photos.size == 4 }
        // The only group is the look-alike pair.
        assertEquals(pair.map { it.path }.toSet(), screen.headItems.single().images.map { it.photo.path }.toSet())

        // A later look-alike joins the group; a photo like no other waits alone.
        val red = screen.headItems.single().images[0].photo
        // Same top and middle colours and a bottom colour off by one: close enough to join the
        // group.
        PhotoManagerActivity.addPhoto(screen, PhotoInfo().apply { path = "/c.png"; topColor = red.topColor; middleColor = red.middleColor; bottomColor = red.bottomColor + 1 })
        // A white top colour, unlike the red group, so the list grows to five while the group
        // stays at three.
        PhotoManagerActivity.addPhoto(screen, PhotoInfo().apply { path = "/d.png"; topColor = Color.WHITE })
        assertEquals(3, screen.headItems.single().images.size)
        assertEquals(5, screen.photos.size)

        // The toolbar's up arrow closes the screen
        val toolbar = screen.findViewById<ViewGroup>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        // The toolbar's only ImageButton is its up arrow.
        assertTrue(screen.isFinishing)
    }

}
