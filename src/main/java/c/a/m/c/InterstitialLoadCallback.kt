/*
 * Fills an InterstitialAdCache from one load.
 */
package c.a.m.c

import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.interstitialad.OhInterstitialAd
import com.oh.ad.core.interstitialad.OhInterstitialAdLoadListener
import com.oh.ad.core.interstitialad.OhInterstitialAdLoader

/** Keeps the loaded interstitial in [cache] and frees the loader when loading ends. */
class InterstitialLoadCallback(private val cache: InterstitialAdCache) : OhInterstitialAdLoadListener {
    override fun onAdReceived(loader: OhInterstitialAdLoader, ads: List<OhInterstitialAd>) {
        // Only the first ad is kept, and an empty delivery leaves any earlier ad in place.
        if (ads.isNotEmpty()) {
            cache.cachedAd = ads[0]
        }
    }

    override fun onAdFinished(loader: OhInterstitialAdLoader, error: OhAdError?) {
        // Cleared on success and failure alike, since error is not looked at.
        cache.loader = null
    }
}
