// Stand-in for the maker's ad SDK core (not rebuilt): an empty ad slot; no ad ever fills it, so no listener
// call is ever made.
package com.oh.ad.core.expressad

import android.content.Context
import android.widget.FrameLayout
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd

class OhExpressAdView @JvmOverloads constructor(context: Context, val placement: String, flag: Boolean = false) :
    FrameLayout(context) {

    private var listener: ExpressAdViewListener? = null

    fun setExpressAdViewListener(listener: ExpressAdViewListener?) {
        this.listener = listener
    }

    /** Shows the next pooled ad; the pool is always empty. */
    fun switchAd() {
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }

    interface ExpressAdViewListener {
        fun onAdClosed(view: OhExpressAdView, ad: OhExpressAd)
        fun onAdSwitched(view: OhExpressAdView, ad: OhExpressAd)
        fun onAdFirstViewed(view: OhExpressAdView, ad: OhExpressAd)
        fun onAdFailed(view: OhExpressAdView, error: OhAdError)
        fun onAdClicked(view: OhExpressAdView, ad: OhExpressAd)
    }
}
