package com.app.module.core

import com.oh.ad.core.expressad.OhExpressAdViewListener
import com.oh.app.ads.AdAnalytics

/** Listens to an express ad for the ad chance [analytics] counts. */
class AdViewListener(private val analytics: AdAnalytics) : OhExpressAdViewListener
