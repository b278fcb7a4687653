package com.oh.app.cleanmastermodules.photovideoclean

import androidx.recyclerview.widget.GridLayoutManager
import common.app.module.core.MediaItem

class ImagePreviewSpanSizeLookup<T : MediaItem>(private val recyclerView: ImagePreviewRecyclerView<T>) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // Header rows (the expandable ones) take the full width of the three-column grid
        return if (recyclerView.flexibleAdapter.isExpandable(recyclerView.flexibleAdapter.getItem(position))) 3 else 1
    }
}
