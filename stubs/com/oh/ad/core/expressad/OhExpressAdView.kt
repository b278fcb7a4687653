// Stand-in for the maker's express (banner) ad view: no ad is ever loaded, the view stays empty.
package com.oh.ad.core.expressad

import android.content.Context
import android.widget.FrameLayout

@Suppress("UNUSED_PARAMETER")
class OhExpressAdView(context: Context, placement: String) : FrameLayout(context) {

    fun setExpressAdViewListener(listener: OhExpressAdViewListener?) {}

    fun destroy() {}
}
