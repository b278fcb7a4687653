package com.oh.app.shared

typealias GlideTarget<T> = com.bumptech.glide.request.target.Target<T>
