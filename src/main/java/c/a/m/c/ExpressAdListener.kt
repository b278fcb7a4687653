/*
 * Watches one express-ad view. Switches and clicks are counted in adAnalytics and the first view
 * is ignored. A close or a failure detaches the view.
 */
package c.a.m.c

import android.app.Activity
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

/** Counts a screen's express-ad shows and clicks; a closed or failed ad leaves the screen's ad area. */
class ExpressAdListener(private val adAnalytics: AdAnalytics, private val activity: Activity) :
    OhExpressAdView.ExpressAdViewListener {

    override fun onAdClosed(view: OhExpressAdView, ad: OhExpressAd) = removeAd(view)

    /**
     * A show is counted every time the view switches to an ad.
     */
    override fun onAdSwitched(view: OhExpressAdView, ad: OhExpressAd) = adAnalytics.trackShow()

    override fun onAdFirstViewed(view: OhExpressAdView, ad: OhExpressAd) {}

    override fun onAdFailed(view: OhExpressAdView, error: OhAdError) = removeAd(view)

    override fun onAdClicked(view: OhExpressAdView, ad: OhExpressAd) = adAnalytics.trackClick()

    private fun removeAd(view: OhExpressAdView) {
        // Nothing is detached once the activity is finishing, or when the view's parent is not a
        // ViewGroup.
        if (!activity.isFinishing) (view.parent as? android.view.ViewGroup)?.removeView(view)
    }
}
