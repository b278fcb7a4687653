package c.a.m.c

import android.app.Activity
import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import android.graphics.drawable.Drawable

/** Glide request managers for a view, a context or an activity. */
object GlideInstance {
    fun withView(view: View): RequestManager = Glide.with(view)

    fun withContext(context: Context): RequestManager = Glide.with(context)

    fun with(activity: Activity) = this

    fun getRequestManager(activity: Activity) = Request(Glide.with(activity))

    /** A thumbnail request: [load] a path, then [build] the centre-cropped request. */
    class Request(private val manager: RequestManager) {
        private var path: String? = null

        fun load(path: String?) = apply { this.path = path }

        fun build(): RequestBuilder<Drawable> = manager.load(path).centerCrop()
    }
}
