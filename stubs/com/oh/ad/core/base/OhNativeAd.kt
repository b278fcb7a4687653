// Stand-in for the maker's ad SDK core (not rebuilt): a native ad. No ad is ever loaded, so none is ever made.
package com.oh.ad.core.base

class OhNativeAd private constructor() {
    var nativeAdClickedAction: (() -> Unit)? = null

    fun release() {
    }
}
