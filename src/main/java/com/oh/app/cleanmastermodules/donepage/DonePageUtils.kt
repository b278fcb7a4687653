/*
 * Drives the done-page flow. It warms the interstitial cache and the express-ad pool, and can open
 * DonePagePreActivity with a DoneParam and source name, optionally for a result. startDonePage
 * then opens DonePageAdActivity only when an express ad is already pooled, and
 * DonePageListActivity otherwise. DoneParam is the Parcelable carrying the result figures between
 * these screens; its write order and read order must stay identical.
 */
package com.oh.app.cleanmastermodules.donepage

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import c.a.m.c.EventLogger
import c.a.m.c.IntentExtrasUtils
import c.a.m.c.InterstitialAdCache
import c.a.m.c.InterstitialLoadCallback
import c.a.m.c.StringDecoder
import com.oh.ad.core.expressad.OhExpressAdManager
import com.oh.ad.core.interstitialad.OhInterstitialAdManager
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.donepage.list.DonePageListActivity

object DonePageUtils {
    val EXTRA_PARAM_KEY = StringDecoder.decode("")
    val EXTRA_SOURCE_KEY = StringDecoder.decode("")
    val EXTRA_UNUSED_KEY = StringDecoder.decode("")

    /**
     * startDonePage sets this to true; nothing in this object resets it.
     */
    var adLaunched = false
    fun startPreActivity(activity: Activity, param: DoneParam, sourceName: String) {
        // Plain launch: forResult is false, so the request code 0 is never used.
        launchPreActivity(activity, param, sourceName, false, 0)
    }

    fun preloadAds(activity: Activity) {
        InterstitialAdCache.instance?.let { cache ->
            if (null != cache.cachedAd && cache.cachedAd?.isExpired() == true) {
                cache.cachedAd?.release()
                cache.cachedAd = null
            }

            // A load starts only when nothing is cached and no loader is in flight, so repeated
            // calls do not stack duplicate requests.
            if (cache.cachedAd == null && cache.loader == null) {
                // If no loader is created, cache.loader stays null and the next preloadAds call
                // tries again.
                cache.loader = OhInterstitialAdManager.createLoaderWithPlacement(StringDecoder.decode(""))?.also {
                    it.load(1, cache.placementId, InterstitialLoadCallback(cache))
                }
            }
        }

        OhExpressAdManager.preload(activity, StringDecoder.decode(""), 1)
    }

    fun launchPreActivity(activity: Activity, param: DoneParam, sourceName: String, forResult: Boolean, requestCode: Int) {
        val preIntent = Intent(activity, DonePagePreActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing DonePagePreActivity, removing activities
        // above it, instead of stacking a new copy.
        preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        preIntent.putExtra(EXTRA_PARAM_KEY, param)
        preIntent.putExtra(EXTRA_SOURCE_KEY, sourceName)
        if (forResult) {
            activity.startActivityForResult(preIntent, requestCode)
        } else {
            activity.startActivity(preIntent)
        }
        // Passing 0 for both animations suppresses the activity transition.
        activity.overridePendingTransition(0, 0)
    }

    fun startDonePage(activity: Activity, param: DoneParam, sourceName: String) {
        adLaunched = true

        val analytics = AdAnalytics(StringDecoder.decode(""), StringDecoder.decode(""))
        analytics.trackStart()

        // Whether an express ad is already pooled decides the screen: with one, the ad page;
        // without one, the list page.
        val intent = if (OhExpressAdManager.haveAdInPool(StringDecoder.decode(""))) {
            Intent(activity, DonePageAdActivity::class.java).also {
                // Analytics are attached only for the ad page, in slot 1, which DonePageAdActivity
                // reads as its primary tracker.
                IntentExtrasUtils.putAnalytics(it, analytics, 1)
            }
        } else {
            Intent(activity, DonePageListActivity::class.java)
        }
        intent.putExtra(EXTRA_PARAM_KEY, param)
        intent.putExtra(EXTRA_SOURCE_KEY, sourceName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)

        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    @Suppress("unused")
    class DoneParam : Parcelable {
        /**
         * A value of -1 means unset; DonePageAdActivity picks its header by testing whether time
         * or downloadSpeed is greater than 0.
         */
        @JvmField
        var size: Long = -1L

        @JvmField
        var degree: Int = -1

        @JvmField
        var time: Long = -1                 // 耗时

        @JvmField
        var title: String = ""                // 页面标题

        @JvmField
        var description: String = ""      // 描述

        @JvmField
        var netDelay: Long = -1L

        @JvmField
        var downloadSpeed: Long = -1L

        @JvmField
        var uploadSpeed: Long = -1L

        /**
         * Field order here must match createFromParcel exactly, since a Parcel is read back in
         * sequence.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(size)
            dest.writeInt(degree)
            dest.writeLong(time)
            dest.writeString(title)
            dest.writeString(description)
            dest.writeLong(netDelay)
            dest.writeLong(downloadSpeed)
            dest.writeLong(uploadSpeed)
        }

        /**
         * These setters return the same instance so calls can be chained.
         */
        fun setTitle(title: String): DoneParam {
            this.title = title
            return this
        }

        fun setDescription(description: String): DoneParam {
            this.description = description
            return this
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DoneParam> = object : Parcelable.Creator<DoneParam> {
                override fun createFromParcel(source: Parcel) = DoneParam().also {
                    it.size = source.readLong()
                    it.degree = source.readInt()
                    it.time = source.readLong()
                    // A null string read back from the parcel becomes an empty string, keeping the
                    // field non-null.
                    it.title = source.readString() ?: ""
                    it.description = source.readString() ?: ""
                    it.netDelay = source.readLong()
                    it.downloadSpeed = source.readLong()
                    it.uploadSpeed = source.readLong()
                }

                override fun newArray(size: Int): Array<DoneParam?> = arrayOfNulls(size)
            }

        }
    }
}
