// Stand-in for the maker's ad SDK core (not rebuilt): the view a native ad is shown in. No ad is ever loaded,
// so it is never filled.
package com.oh.ad.core.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.oh.ad.core.base.OhNativeAd

class OhNativeAdView(context: Context, private val binder: ViewBinder) : FrameLayout(context) {
    /** The layout the ad is shown in and the ids of its parts. */
    class ViewBinder(val layoutId: Int) {
        var titleLabel = 0
        var subtitleLabel = 0
        var littleIconView = 0
        var bigImageView = 0
        var flashButton = 0
        var adChoiceContainer = 0
    }

    private val content: View = inflate(context, binder.layoutId, this)

    fun getAdContentView(): View? = content

    @Suppress("UNUSED_PARAMETER")
    fun fillNativeAd(ad: OhNativeAd) {
    }

    fun <T : View> getAdActionView(): T? = content.findViewById(binder.flashButton)
}
