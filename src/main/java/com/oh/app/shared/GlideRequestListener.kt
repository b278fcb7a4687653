package com.oh.app.shared

typealias GlideRequestListener<T> = com.bumptech.glide.request.RequestListener<T>
