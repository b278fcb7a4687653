package com.oh.app.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** A web view for the app's text pages, from a URL or from a page in the app's assets. */
class TempWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    fun loadAssetFile(name: String) = loadUrl("file:///android_asset/$name")
}
