// Stand-in for the maker's ad SDK express ad view (not rebuilt): an empty view in which no ad is ever loaded.
package com.oh.ad.core.expressad

import android.content.Context
import android.widget.FrameLayout

class OhExpressAdView(context: Context, placement: String) : FrameLayout(context) {

    private var listener: ExpressAdViewListener? = null

    fun setExpressAdViewListener(listener: ExpressAdViewListener) {
        this.listener = listener
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }

    /** Told of the ad's events; with no ad loaded there are none. */
    interface ExpressAdViewListener
}
