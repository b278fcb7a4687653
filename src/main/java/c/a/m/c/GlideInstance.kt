package c.a.m.c

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/** Glide, with the app's default options (centre crop) as one call. */
object GlideInstance {
    fun with(context: Context) = Requests(Glide.with(context))

    class Requests(private val manager: RequestManager) {
        fun load(path: String) = Request(manager.load(path))
    }

    class Request(private val builder: RequestBuilder<Drawable>) {
        fun applyDefaultOptions() = Request(builder.centerCrop())

        fun options() = applyDefaultOptions()

        fun into(view: ImageView) {
            builder.into(view)
        }
    }
}
