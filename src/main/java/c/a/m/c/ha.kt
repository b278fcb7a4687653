package c.a.m.c

import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Glide's request builder under its shrunk name: 㿜 = listeners, Ꮆ() = centerCrop, 㙙(view) = into. */
class ha<T>(private var builder: RequestBuilder<T>) {
    var 㿜: MutableList<bi<T>>? = null

    fun Ꮆ(): ha<T> = apply { builder = builder.centerCrop() }

    fun 㙙(view: ImageView) {
        var request = builder
        㿜?.forEach { listener ->
            request = request.addListener(object : RequestListener<T> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean) =
                    listener.㬼(e, model ?: "", target, isFirstResource)

                override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean) =
                    listener.㬍(resource, model, target!!, dataSource, isFirstResource)
            })
        }
        request.into(view)
    }
}
