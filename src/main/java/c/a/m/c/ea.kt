package c.a.m.c

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Glide's request manager under its shrunk name: ea.㬼(context) = Glide.with, .㬼(path) = load. */
class ea(private val manager: RequestManager) {
    fun 㬼(path: String) = ha<Drawable>(manager.load(path))

    companion object {
        fun 㬼(context: Context) = ea(Glide.with(context))
    }
}
