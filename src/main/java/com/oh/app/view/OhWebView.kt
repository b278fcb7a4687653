package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/** A web view that keeps its navigation inside itself. */
class OhWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        webViewClient = WebViewClient()
    }

    /** Goes one page back; false when there is no page to go back to. */
    fun back(): Boolean {
        if (!canGoBack()) return false
        goBack()
        return true
    }
}
