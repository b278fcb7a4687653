/*
 * Reads image rows from MediaStore into PhotoInfo records, then gives each photo three colour
 * values taken from a 64x64 copy of the image. The copy is first loaded through Glide at 256x256;
 * if that throws, it is decoded with BitmapFactory using a sample size taken from the file's own
 * bounds. loadAll, process and onResult override ListLoader: loadAll builds the list, process
 * fills in colours, and onResult posts each finished photo to the activity's handler, which passes
 * it to PhotoManagerActivity.addPhoto.
 */
package com.oh.app.cleanmastermodules.photomanager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import core.app.modules.common.ImageColorExtractor
import core.app.modules.common.ListLoader
import core.app.modules.common.MediaColumns
import core.app.modules.common.PhotoInfo
import core.app.modules.common.StringHelper
import kotlin.math.min

class PhotoLoader(private val activity: PhotoManagerActivity)
	: ListLoader<PhotoInfo>(10) {
	override fun process(index: Int, photo: PhotoInfo): PhotoInfo {
		val imagePath = photo.path
		var minImage: Bitmap? = null

		try {
			val request = Glide.with(activity).load(imagePath)
			val target = request.submit(256, 256)

			// get() blocks until Glide finishes; any failure here, including a load error, jumps
			// to the BitmapFactory fallback below.
			val drawable = target.get() as Drawable
			val bitmap = drawable.toBitmap()

			try {
				minImage = Bitmap.createScaledBitmap(bitmap, 64, 64, false)
			} catch (e: Exception) {
				e.printStackTrace()
			}

		} catch (e: Exception) {
			// Fall back to decoding a downsampled bitmap straight from the file.
			val options = BitmapFactory.Options().apply {
				// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
				// builds no bitmap.
				inJustDecodeBounds = true
				inSampleSize = 1
			}
			BitmapFactory.decodeFile(imagePath, options)
			val width = options.outWidth
			val height = options.outHeight
			val newOptions = BitmapFactory.Options().apply {
				// The smaller side decides the step: a 4000x3000 image gives min(15, 11) = 11, so
				// each decoded pixel covers an 11x11 block.
				inSampleSize = min(width / 256, height / 256)
			}

			val bitmap = BitmapFactory.decodeFile(imagePath, newOptions)
			// decodeFile returns null for a file it cannot decode; the photo is then returned
			// without colours.
			if (bitmap != null) {
				try {
					minImage = Bitmap.createScaledBitmap(bitmap, 64, 64, false)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}

		if (minImage != null) {
			// Indices 0, 1 and 2 feed the top, middle and bottom colour fields. The small bitmap
			// is used only here, so it is recycled right after.
			photo.topColor = ImageColorExtractor.extractColor(minImage, 0)
			photo.middleColor = ImageColorExtractor.extractColor(minImage, 1)
			photo.bottomColor = ImageColorExtractor.extractColor(minImage, 2)
			minImage.recycle()
		}

		return photo
	}

	override fun onResult(success: Boolean, photo: PhotoInfo?) {
		if (photo != null) {
			// Posting makes addPhoto run on the main thread, where the adapter and the activity's
			// lists are changed. The success flag is not checked; only a null photo is dropped.
			activity.handler.post {
				addOnMainThread(photo)
			}
		}
	}

	override fun loadAll(): List<PhotoInfo> {
		val cursor = activity.contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaColumns.projection,
				null,
				null,
				StringHelper.decode("")
		)
		val photos = ArrayList<PhotoInfo>()
		if (cursor != null) {
			var index = 0
			while (cursor.moveToNext()) {
				try {
					val info = PhotoInfo()
					// index is taken before the columns are read, so a row that throws still uses
					// up its number.
					info.index = index++
					info.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaColumns.idColumn))
					info.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaColumns.dateAddedColumn))
					info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.dataColumn))

					photos.add(info)
				} catch (e: Throwable) {
					StringHelper.decode("")
					StringHelper.decode("") + e
				}
			}

			cursor.close()
		}

		return photos
	}

	private fun addOnMainThread(photo: PhotoInfo) =
			PhotoManagerActivity.addPhoto(activity, photo)
}
