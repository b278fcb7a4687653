/*
 * Runs the early startup stage, which settles the app's nature flag and attribute channel before
 * the full ad init. It first asks a content provider, through PreferenceCaller, for a boolean
 * stored under channelPreferences' key. If that boolean is true, it sends the stored nature flag
 * and attribute channel to OhAds and stops. Otherwise it loads the ad params and sets up base
 * components in eligible processes, marking isPreInitialized so the full init skips
 * initBaseComponents. It then asks AdInitManager to prejudge, and the callback publishes the
 * result to OhAds, saves natural results, signals completion and logs an analytics event.
 */
package com.oh.ad.xmsadapter

import android.app.Application
import android.os.Bundle
import core.ads.module.common.AdInitManager
import core.ads.module.common.AdParamsHolder
import core.ads.module.common.AdSdkState
import core.ads.module.common.AppContextHolder
import core.ads.module.common.BuildConfigHolder
import core.ads.module.common.ChannelPrefs
import core.ads.module.common.FeatureFlags
import core.ads.module.common.PreferenceCaller
import core.ads.module.common.ProcessInitializer
import core.ads.module.common.StringDecoder
import com.oh.ad.core.OhAds
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.common.preference.PreferenceProvider
import com.xmiles.sceneadsdk.base.BaseApplicationProxy
import com.xmiles.sceneadsdk.base.utils.log.LogUtils
import com.xmiles.sceneadsdk.deviceActivate.IPrejudgeNatureCallback
import com.xmiles.sceneadsdk.deviceActivate.PrejudgeNatureBean

/**
 * Holds the Application used for process checks, init and the completion signal.
 */
internal class OhXmsPreInitAction(val application: Application) : () -> Unit {

    override fun invoke() {
        // The same ChannelPrefs is read through provider calls, which receive its key, and also
        // directly through getBoolean, putBoolean and putString.
        val channelPreferences =
            ChannelPrefs(StringDecoder.decode(""))
        val cacheKey = StringDecoder.decode("")
        // A null result Bundle reads as false. Any Throwable is rethrown in debug builds but turns
        // into false in release, so a provider failure in release leads to a fresh prejudge.
        val prejudgeDone = try {
            PreferenceCaller.contentResolver.call(
                PreferenceProvider.get(AppContextHolder.context),
                StringDecoder.decode(""),
                null,
                Bundle().apply {
                    putString(StringDecoder.decode(""), channelPreferences.key)
                    putString(StringDecoder.decode(""), cacheKey)
                }
            )?.getBoolean(StringDecoder.decode(""), false) ?: false
        } catch (t: Throwable) {
            if (BuildConfigHolder.isDebug()) throw t else false
        }

        if (prejudgeDone) {
            // The stored nature flag defaults to true if it is missing.
            OhAds.setNatureChannel(
                channelPreferences.getBoolean(
                    StringDecoder.decode(""),
                    true
                )
            )
            val channelKey = StringDecoder.decode("")
            // Uses the same failure handling: it rethrows in debug and gives an empty channel in
            // release.
            val attributeChannel = try {
                PreferenceCaller.contentResolver.call(
                    PreferenceProvider.get(AppContextHolder.context),
                    StringDecoder.decode(""),
                    null,
                    Bundle().apply {
                        putString(StringDecoder.decode(""), channelPreferences.key)
                        putString(StringDecoder.decode(""), channelKey)
                        putString(StringDecoder.decode(""), "")
                    }
                )?.getString(StringDecoder.decode(""), "") ?: ""
            } catch (t: Throwable) {
                if (BuildConfigHolder.isDebug()) throw t else ""
            }
            OhAds.setAttributeChannel(attributeChannel)
            // This path returns before loading params or running any init, so the full init action
            // handles the rest of startup.
            return
        }

        // Null params end the action before checkPrejudge, so no completion signal is sent.
        val adParams = AdParamsHolder.loadParams(application) ?: return

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_MAIN)
            || FeatureFlags.isEnabled(FeatureFlags.FEATURE_SUB)
        ) {
            AdSdkState.application = application
            ProcessInitializer.get().init(true, true)
        }
        // The application is set even when both feature flags are off.
        AdSdkState.application = application
        if (AdSdkState.shouldInitInProcess(application)) {
            AdSdkState.params = adParams
            LogUtils.setDebug(adParams.isDebug)
            BaseApplicationProxy.init(application)
            AdInitManager.getInstance().initialize()
            // The flag is set only when the full init has not run yet; the full init then skips
            // initBaseComponents and clears the flag.
            if (!AdSdkState.isInitialized) {
                AdSdkState.isPreInitialized = true
                AdSdkState.initBaseComponents()
            }
            // OAID and the main-process components are set up only in the main process, and OAID
            // only when the params ask for it.
            if (AdSdkState.isMainProcess(AdSdkState.application)) {
                if (adParams.isNeedInitOaid) {
                    AdSdkState.initOaid()
                }
                AdSdkState.initMainProcessComponents()
            }
        }
        AdInitManager.getInstance().checkPrejudge(
            IPrejudgeNatureCallback { bean: PrejudgeNatureBean? ->
                if (bean != null) {
                    OhAds.setNatureChannelPrejudge(bean.isNatureChannel)
                    OhAds.setAttributeChannelPrejudge(bean.activityChannel ?: "")
                    // Only a natural result is applied as the final channel and saved to
                    // channelPreferences; a non-natural result sets only the prejudge values.
                    if (bean.isNatureChannel) {
                        // Prejudged as a natural channel
                        OhAds.setNatureChannel(bean.isNatureChannel)
                        OhAds.setAttributeChannel(bean.activityChannel)
                        channelPreferences.putBoolean(
                            StringDecoder.decode(""),
                            bean.isNatureChannel
                        )
                        channelPreferences.putString(
                            StringDecoder.decode(""),
                            bean.activityChannel ?: ""
                        )
                    }
                }
                AppContextHolder.sendPrejudgeNatureChannelFinished(application)
                OhAdAnalytics.logEvent(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    bean?.activityChannel ?: "",
                    StringDecoder.decode(""),
                    (bean?.isNatureChannel).toString()
                )
            },
            false
        )
    }
}
