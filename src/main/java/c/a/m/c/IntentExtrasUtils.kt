/*
 * Stores and reads AdAnalytics as intent extras keyed by a numbered suffix, so index 2 uses
 * extra_ad_analytics_2.
 */
package c.a.m.c

import android.content.Intent
import com.oh.app.ads.AdAnalytics

/** Hands an ad's analytics on to the next screen, in numbered slots. */
object IntentExtrasUtils {
    private const val KEY_ANALYTICS = "extra_ad_analytics_"

    fun putAnalytics(intent: Intent, analytics: AdAnalytics, index: Int) {
        intent.putExtra(KEY_ANALYTICS + index, analytics)
    }

    /**
     * Null when the slot is empty or holds something of another type.
     */
    fun readAnalytics(intent: Intent, index: Int): AdAnalytics? =
        intent.getSerializableExtra(KEY_ANALYTICS + index) as? AdAnalytics
}
