package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A small spinner shown while something loads. */
class LoadingView(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
