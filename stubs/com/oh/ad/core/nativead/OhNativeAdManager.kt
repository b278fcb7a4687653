// Stand-in for the maker's ad SDK core (not rebuilt): the native-ad pools stay empty.
package com.oh.ad.core.nativead

import android.content.Context
import com.oh.ad.core.base.OhNativeAd

object OhNativeAdManager {
    /** No ad network here: nothing is loaded into the pool. */
    @Suppress("UNUSED_PARAMETER")
    fun preload(context: Context, placement: String, count: Int) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun fetch(placement: String, count: Int): List<OhNativeAd> = emptyList()
}
