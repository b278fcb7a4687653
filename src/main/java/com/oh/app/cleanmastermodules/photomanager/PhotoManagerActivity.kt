/*
 * Shows photos in a 3-column grid of HeadItem groups, each holding ImageItem entries for photos
 * that PhotoMatcher pairs together. Photos arrive one at a time through addPhoto. A photo joins
 * the first group that has a matching image, starts a new group together with any matching photos
 * in the pending `photos` list, or else is added to that list to wait for a later match. headItems
 * is the adapter's data and is shared with addPhoto. photoLoader starts only once the permission
 * check passes, either in onCreate or in onRequestPermissionsResult.
 */
package com.oh.app.cleanmastermodules.photomanager

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.app.modules.common.PhotoInfo
import core.app.modules.common.PhotoMatcher
import core.app.modules.common.StatusBarHelper
import core.app.modules.common.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.photomanager.item.HeadItem
import com.oh.framework.app.base.BaseAppCompatActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import unnamed.ImageItem

class PhotoManagerActivity : BaseAppCompatActivity() {
	companion object {
		private val TAG = StringHelper.decode("")

		/**
		 * Must run on the main thread, as PhotoLoader ensures by posting. The non-local return
		 * stops at the first group that matches, so each photo joins at most one group.
		 */
		fun addPhoto(activity: PhotoManagerActivity, photo: PhotoInfo) {
			StringHelper.decode("") + photo.index
			// A photo matching an image of an existing group joins that group.
			activity.headItems.forEach { head ->
				head.images.forEach { imageItem ->
					if (PhotoMatcher.matches(photo, imageItem.photo)) {
						StringHelper.decode("")
						head.addImage(ImageItem(activity, photo))
						// Pending photos that match the new one are pulled into the same group and
						// removed from `photos`.
						activity.findGroupedPhotos(photo)?.forEach { p ->
							head.addImage(ImageItem(activity, p))
							StringHelper.decode("") + p.index
						}

						activity.adapter.updateDataSet(activity.headItems, false)
						return
					}
				}
			}

			// Otherwise a new group is made from the pending photos it matches, if any.
			val groupedPhotos = activity.findGroupedPhotos(photo)
			if (groupedPhotos != null) {
				val head = HeadItem(activity, StringHelper.decode("") + activity.headItems.size)
				StringHelper.decode("") + activity.headItems.size
				head.addImage(ImageItem(activity, photo))
				groupedPhotos.forEach { p ->
					head.addImage(ImageItem(activity, p))
					StringHelper.decode("") + p.index
				}

				activity.headItems.add(head)
				activity.adapter.updateDataSet(activity.headItems, false)
			} else {
				StringHelper.decode("") + photo.index
				activity.photos.add(photo)
			}
		}
	}

	lateinit var adapter: FlexibleAdapter<HeadItem>

	val photos = ArrayList<PhotoInfo>()
	val headItems = ArrayList<HeadItem>()
	/**
	 * Created during activity construction, so its posts run on the main looper.
	 */
	val handler = Handler()
	private val photoLoader = PhotoLoader(this)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_photo_manager)
		val statusBar = StatusBarHelper.with(this)
		statusBar.setCollapse()
		statusBar.setNightMode()
		findViewById<View>(R.id.root_view).setPadding(
				0,
				StatusBarHelper.statusBarHeight,
				0,
				0)

		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
		adapter = FlexibleAdapter(headItems)
		recyclerView.adapter = adapter

		val layoutManager = SmoothScrollGridLayoutManager(this, 3)
		recyclerView.layoutManager = layoutManager

		layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				// Group headers are expandable and take all 3 spans, so each header fills a whole
				// row. Images take 1 span, giving 3 per row.
				return if (adapter.isExpandable(adapter.getItem(position))) {
					3
				} else {
					1
				}
			}
		})

		if (ContextCompat.checkSelfPermission(
						this,
						StringHelper.decode("")) ==
				PackageManager.PERMISSION_GRANTED) {
			photoLoader.load()
		} else {
			ActivityCompat.requestPermissions(
					this,
					arrayOf(StringHelper.decode("")),
					0
			)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			finish()
		}

		return super.onOptionsItemSelected(item)
	}

	override fun onRequestPermissionsResult(
			requestCode: Int,
			permissions: Array<out String>,
			grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		val storagePermissionIndex = permissions.indexOf(StringHelper.decode(""))
		// A grant is accepted only if that permission is present in the result arrays; a denial
		// leaves the grid empty.
		if (storagePermissionIndex != -1 && grantResults[storagePermissionIndex] == PackageManager.PERMISSION_GRANTED) {
			photoLoader.load()
		}
	}

	/**
	 * Returns null, not an empty list, when nothing matches; addPhoto uses that to choose between
	 * a new group and the pending list. Matched photos are removed from `photos`, so no pending
	 * photo is placed into two groups.
	 */
	private fun findGroupedPhotos(photo: PhotoInfo): List<PhotoInfo>? {
		var photos: ArrayList<PhotoInfo>? = null

		for (candidate in this@PhotoManagerActivity.photos) {
			if (!PhotoMatcher.matches(photo, candidate)) {
				continue
			}
			if (photos == null) {
				photos = ArrayList()
			}
			photos.add(candidate)
		}

		if (photos != null) {
			this@PhotoManagerActivity.photos.removeAll(photos)
		}

		return photos
	}
}
