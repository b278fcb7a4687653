// Stand-in for the maker's ad SDK core (not rebuilt): no interstitial loader is ever made, so no
// interstitial is ever shown.
package com.oh.ad.core.interstitialad

import android.app.Activity
import com.oh.ad.core.base.OhAdError

object OhInterstitialAdManager {
    @Suppress("UNUSED_PARAMETER")
    fun createLoaderWithPlacement(placement: String): OhInterstitialAdLoader? = null
}

interface OhInterstitialAdLoader {
    fun load(count: Int, placementId: String, listener: OhInterstitialAdLoadListener)
}

interface OhInterstitialAdLoadListener {
    fun onAdReceived(loader: OhInterstitialAdLoader, ads: List<OhInterstitialAd>)
    fun onAdFinished(loader: OhInterstitialAdLoader, error: OhAdError?)
}

interface OhInterstitialAd {
    fun isExpired(): Boolean
    fun release()
    fun setInterstitialAdListener(listener: OhInterstitialAdListener)
    fun show(activity: Activity)
}

interface OhInterstitialAdListener {
    fun onAdDisplayed()
    fun onAdClicked()
    fun onAdClosed()
    fun onAdDisplayFailed(error: OhAdError)
}
