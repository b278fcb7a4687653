package c.a.m.c

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/** Glide, with the app's default options (centre crop) as one call. */
object GlideInstance {
    fun with(context: Context) = Requests(Glide.with(context))

    fun withView(view: View): RequestManager = Glide.with(view)

    fun withContext(context: Context): RequestManager = Glide.with(context)

    class Requests(private val manager: RequestManager) {
        fun load(path: String) = Request(manager.load(path))

        fun getRequestManager(context: Context) = with(context)
    }

    class Request(private val builder: RequestBuilder<Drawable>) {
        fun applyDefaultOptions() = Request(builder.centerCrop())

        fun options() = applyDefaultOptions()

        fun build() = applyDefaultOptions()

        fun into(view: ImageView) {
            builder.into(view)
        }
    }
}
