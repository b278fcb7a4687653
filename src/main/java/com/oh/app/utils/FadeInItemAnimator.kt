package com.oh.app.utils

import androidx.recyclerview.widget.DefaultItemAnimator

/** The lists' item animator: rows fade in and out. */
class FadeInItemAnimator : DefaultItemAnimator()
