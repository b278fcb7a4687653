package common.app.module.core

import android.app.Activity
import com.app.module.core.AdViewListener
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

/** Counts a screen's express ad shows and clicks in [analytics]. */
class ExpressAdListener(analytics: AdAnalytics, private val activity: Activity) :
    OhExpressAdView.ExpressAdViewListener by AdViewListener(analytics)
