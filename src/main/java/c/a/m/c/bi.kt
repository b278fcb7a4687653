package c.a.m.c

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

/** Glide's request listener under its shrunk name: 㬼 = onLoadFailed, 㬍 = onResourceReady. */
interface bi<T> {
    fun 㬼(e: GlideException?, model: Any, target: li<T>, isFirstResource: Boolean): Boolean

    fun 㬍(resource: T?, model: Any, target: li<T>, dataSource: DataSource, isFirstResource: Boolean): Boolean
}
