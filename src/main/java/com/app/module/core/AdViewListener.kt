/*
 * Forwards an express ad view's first viewing and its clicks to AdAnalytics as show and click
 * events. Close, switch and failure callbacks log nothing, so those events never reach the
 * analytics.
 */
package com.app.module.core

import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

/** Counts the express ad's shows and clicks in [analytics]. */
class AdViewListener(private val analytics: AdAnalytics) : OhExpressAdView.ExpressAdViewListener {
    override fun onAdClosed(view: OhExpressAdView, ad: OhExpressAd) {}

    override fun onAdSwitched(view: OhExpressAdView, ad: OhExpressAd) {}

    override fun onAdFirstViewed(view: OhExpressAdView, ad: OhExpressAd) {
        analytics.trackShow()
    }

    override fun onAdFailed(view: OhExpressAdView, error: OhAdError) {}

    override fun onAdClicked(view: OhExpressAdView, ad: OhExpressAd) {
        analytics.trackClick()
    }
}
