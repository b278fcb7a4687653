package com.oh.app.utils

import androidx.recyclerview.widget.DefaultItemAnimator

/** List animations in which added rows fade in (DefaultItemAnimator's add animation). */
class FadeInItemAnimator : DefaultItemAnimator()
