/*
 * Requests interstitials for one placement and shows the first ad delivered, but only while the
 * activity is still alive.
 */
package app.common.module.util

import android.app.Activity
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.interstitialad.OhInterstitialAd
import com.oh.ad.core.interstitialad.OhInterstitialAdLoadListener
import com.oh.ad.core.interstitialad.OhInterstitialAdLoader
import com.oh.ad.core.interstitialad.OhInterstitialAdManager

/** Shows an interstitial ad over a scan that starts soon after the last one, once one is loaded. */
object ScanAdHelper {
    fun tryInsertAd(activity: Activity) {
        val placement = StringDecoder.decode("")
        // If createLoaderWithPlacement gives null, no request is made at all.
        OhInterstitialAdManager.createLoaderWithPlacement(placement)?.load(1, placement, object : OhInterstitialAdLoadListener {
            override fun onAdReceived(loader: OhInterstitialAdLoader, ads: List<OhInterstitialAd>) {
                // Loading is asynchronous, so the activity may be finishing by the time ads
                // arrive, and then the ad is dropped. Any ads after the first are ignored.
                ads.firstOrNull()?.takeIf { !activity.isFinishing }?.show(activity)
            }

            override fun onAdFinished(loader: OhInterstitialAdLoader, error: OhAdError?) {
            }
        })
    }
}
