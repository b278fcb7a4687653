/*
 * Listens to one interstitial ad. Shows and clicks go to AdAnalytics, and onFinished runs when the
 * ad closes or fails to display, so the caller moves on in either case.
 */
package common.app.misc.core

import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.interstitialad.OhInterstitialAdListener
import com.oh.app.ads.AdAnalytics

/** Counts the interstitial's show and click, and hands on to [onFinished] once it is gone or fails. */
class InterstitialAdCallback(private val adAnalytics: AdAnalytics, private val onFinished: () -> Unit) :
    OhInterstitialAdListener {
    override fun onAdDisplayed() = adAnalytics.trackShow()

    override fun onAdClicked() = adAnalytics.trackClick()

    override fun onAdClosed() = onFinished()

    override fun onAdDisplayFailed(error: OhAdError) = onFinished()
}
