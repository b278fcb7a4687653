/*
 * Shows the scanned photos as a two-column grid of albums built from PhotoScanCache. loadAlbums
 * turns the cache into a list: the first entry holds every photo, the second holds the screenshots
 * when there are any, and the rest are one entry per folder. It runs from onCreate and again from
 * each onStart, so a fresh adapter replaces the old one every time the screen becomes visible.
 */
package com.oh.app.cleanmastermodules.photovideoclean

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import core.app.module.common.PhotoScanCache
import core.app.module.common.ScreenshotDir
import core.app.module.common.StatusBarHelper

import com.oh.app.R
import com.oh.app.cleanmastermodules.photovideoclean.item.AlbumItem
import com.oh.framework.app.base.BaseAppCompatActivity

import eu.davidea.flexibleadapter.FlexibleAdapter

import java.io.File

class AlbumActivity : BaseAppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.setTransparent()
        statusBarHelper.applyStatusBar()
        val rootView = findViewById<ViewGroup>(R.id.root_view)

        // The status bar was made transparent just above, so the root is padded by its height to
        // keep the toolbar and grid from drawing under it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight , 0, 0)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        loadAlbums()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Home finishes the activity, but the call still falls through to super, so the base class
        // sees every item.
        if (item.itemId == android.R.id.home) {

            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {

        super.onStart()
        loadAlbums()
    }

    fun loadAlbums() {

        val allPhotos = PhotoScanCache.getAllPhotos()
        // With no photos the method returns before any adapter is set, so the grid keeps whatever
        // adapter it had, or none on the first load.
        if (allPhotos.isEmpty()) {

            return
        }

        val items = arrayListOf<AlbumItem>()
        val allPhotoItem = AlbumItem(
                getString(R.string.album_item_all_photo)
                , ""
                , allPhotos)
        items.add(allPhotoItem)

        val screenshots = PhotoScanCache.getScreenshots()
        if (!screenshots.isEmpty()) {

            val item = AlbumItem(
                    getString(R.string.album_item_screenshot)
                    , ScreenshotDir.path
                    , screenshots)
            items.add(item)
        }

        // Folders are added in the map's iteration order. The screenshot folder is skipped because
        // its photos belong to the screenshot album, and it stays skipped even when that album was
        // left out for being empty.
        PhotoScanCache.getFolderMap().forEach { (folderPath, photos) ->

            if (folderPath == ScreenshotDir.path) {

                return@forEach
            }

            val item = AlbumItem(
                    File(folderPath).name
                    , folderPath
                    , ArrayList(photos))
            items.add(item)
        }

        val adapter = FlexibleAdapter(items, null, false)
        val recyclerView = findViewById<RecyclerView>(R.id.album_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
    }
}
