package com.oh.app.view

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/** One page of the full-screen photo viewer: the whole photo, fitted to the page. */
class ImageCompleteShowView(context: Context) : AppCompatImageView(context) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
