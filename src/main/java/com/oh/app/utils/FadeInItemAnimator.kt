package com.oh.app.utils

import androidx.recyclerview.widget.DefaultItemAnimator

/** List changes fade items in and out (RecyclerView's default animations). */
class FadeInItemAnimator : DefaultItemAnimator()
