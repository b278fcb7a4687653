package common.app.module.core

import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

/** Listens to the call report's express ad for [analytics]. */
class ReportAdListener(private val analytics: AdAnalytics) : OhExpressAdView.ExpressAdViewListener
