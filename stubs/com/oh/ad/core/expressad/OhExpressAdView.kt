// Stand-in for the maker's ad SDK express-ad view (not rebuilt): an empty view in which no ad is ever loaded.
package com.oh.ad.core.expressad

import android.content.Context
import android.widget.FrameLayout
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd

class OhExpressAdView(context: Context, val placement: String) : FrameLayout(context) {

    interface ExpressAdViewListener {
        fun onAdClosed(view: OhExpressAdView, ad: OhExpressAd)
        fun onAdSwitched(view: OhExpressAdView, ad: OhExpressAd)
        fun onAdFirstViewed(view: OhExpressAdView, ad: OhExpressAd)
        fun onAdFailed(view: OhExpressAdView, error: OhAdError)
        fun onAdClicked(view: OhExpressAdView, ad: OhExpressAd)
    }

    private var listener: ExpressAdViewListener? = null

    fun setExpressAdViewListener(listener: ExpressAdViewListener?) {
        this.listener = listener
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }
}
