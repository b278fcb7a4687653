package c.a.m.c

/** Glide's Target under its shrunk name. */
typealias li<T> = com.bumptech.glide.request.target.Target<T>
