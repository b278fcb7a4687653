// Stand-in for the maker's ad SDK core (not rebuilt): the express-ad pools stay empty.
package com.oh.ad.core.expressad

import android.app.Activity

object OhExpressAdManager {
    /** No ad network here: nothing is loaded into the pool. */
    @Suppress("UNUSED_PARAMETER")
    fun preload(activity: Activity, placement: String, count: Int) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun haveAdInPool(placement: String): Boolean = false
}
