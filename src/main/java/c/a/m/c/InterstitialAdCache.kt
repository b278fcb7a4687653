/*
 * Holds an activity, a placement id, the loader in flight and the ad it delivered.
 * InterstitialLoadCallback fills in the ad and clears the loader.
 */
package c.a.m.c

import android.app.Activity
import com.oh.ad.core.interstitialad.OhInterstitialAd
import com.oh.ad.core.interstitialad.OhInterstitialAdLoader

/** The one interstitial kept ready for the done page: [cachedAd] and [interstitialAd] are the same ad. */
class InterstitialAdCache(val activity: Activity, val placementId: String) {
    var cachedAd: OhInterstitialAd? = null
    /**
     * InterstitialLoadCallback sets this back to null when loading ends.
     */
    var loader: OhInterstitialAdLoader? = null

    var interstitialAd: OhInterstitialAd?
        get() = cachedAd
        set(value) {
            cachedAd = value
        }

    companion object {
        /** Nothing in the app creates a cache, so the done page never waits on an interstitial. */
        var instance: InterstitialAdCache? = null
    }
}
