/*
 * Holds the section headers and the adapter for the photo grid and sums the selected size across
 * all headers; ImagePreviewActivity fills headItems, assigns flexibleAdapter and calls
 * getSelectedSize after each selection change.
 */
package com.oh.app.cleanmastermodules.photovideoclean

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.cleanmastermodules.photovideoclean.item.ImagePreviewItem
import com.oh.app.cleanmastermodules.photovideoclean.item.PreviewHeadItem
import common.app.module.core.MediaItem
import eu.davidea.flexibleadapter.FlexibleAdapter

class ImagePreviewRecyclerView<T : MediaItem> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {


    @JvmField
    val headItems: ArrayList<PreviewHeadItem<ImagePreviewItem<T>>> = ArrayList()
    /**
     * Must be set before the grid lays out, since ImagePreviewSpanSizeLookup reads it for every
     * position.
     */
    lateinit var flexibleAdapter: FlexibleAdapter<PreviewHeadItem<ImagePreviewItem<T>>>

    fun getSelectedSize(): Long {
        var selectedSize = 0L
        headItems.forEach {
            selectedSize += it.getSelectedSize()
        }
        return selectedSize
    }
}
