package com.oh.app.shared

import android.content.Context
import com.bumptech.glide.Glide

/** Glide for the app's thumbnails. */
object GlideInstance {
    fun with(context: Context) = Glide.with(context)
}
