package common.app.module.core

import android.app.Activity
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

/** Listens to a screen's express ad for [analytics]. */
class ExpressAdListener(private val analytics: AdAnalytics, private val activity: Activity) :
    OhExpressAdView.ExpressAdViewListener
