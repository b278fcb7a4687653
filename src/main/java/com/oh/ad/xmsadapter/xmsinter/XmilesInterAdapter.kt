/*
 * Wraps an SDK interstitial ad worker so the mediation layer can load and show it through its
 * interstitial adapter contract. loadImpl checks that the SDK is ready, builds an AdWorker for the
 * configured unit and starts loading. The listener then reports load success or failure through
 * notifyLoaded and notifyFailed, and forwards show, click, close and show-failure events to the
 * proxies built from the loaded worker. Every listener callback posts its work to the main thread
 * before it touches the proxies or notifies. The adWorker field holds only a load in progress: on
 * success the worker is handed to a proxy and the field is cleared.
 */
package com.oh.ad.xmsadapter.xmsinter

import android.content.Context
import android.view.ViewGroup
import common.ad.mediation.core.AdAdapterConfig
import common.ad.mediation.core.AdParamsHolder
import common.ad.mediation.core.BaseInterAdapter
import common.ad.mediation.core.BuildConfigHolder
import common.ad.mediation.core.MainThreadRunner
import common.ad.mediation.core.StringDecoder
import common.ad.mediation.core.XmilesInterProxy
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest

class XmilesInterAdapter(config: AdAdapterConfig): BaseInterAdapter(config) {
    /**
     * Set from the start of a load until onAdLoaded or destroy; after a successful load the worker
     * belongs to its proxy.
     */
    private var adWorker: AdWorker? = null
    /**
     * Proxies from the most recent successful load; each event callback forwards to every entry.
     */
    private val proxies = arrayListOf<XmilesInterProxy>()

    override fun loadImpl(position: Int, context: Context, group: ViewGroup?) {
        // If the SDK is not ready, debug builds throw, and other builds report failure with code
        // 110001 without creating a worker.
        if (!AdParamsHolder.isSdkReady) {
            if (BuildConfigHolder.isDebug) { throw RuntimeException(StringDecoder.decode("")) }
            notifyFailed(7, OhAdError.createErrorWithMessage(110001, StringDecoder.decode("")))
            return
        }

        val sceneAdRequest = SceneAdRequest(config.unitId)
        // The listener is an inner object of this adapter, so its callbacks read and write this
        // instance's adWorker and proxies.
        adWorker = AdWorker(context, sceneAdRequest, null, object: SimpleAdListener(){
            override fun onAdShowFailed() {
                MainThreadRunner.runOnMainThread {
                    proxies.forEach { proxy -> MainThreadRunner.runOnMainThread { proxy.performAdFailed(OhAdError.createError(12006)) } }
                }
            }
            override fun onAdClosed() {
                MainThreadRunner.runOnMainThread {
                    proxies.forEach { proxy -> MainThreadRunner.runOnMainThread { proxy.performAdClosed() } }
                }
            }
            override fun onAdFailed(message: String?) {
                MainThreadRunner.runOnMainThread {
                    // Reports a load failure and also tells any proxies from an earlier load that
                    // they failed; the third-party error is logged outside the posted block, using
                    // an empty message when it is null.
                    notifyFailed(7, OhAdError.createErrorWithMessage(12006, StringDecoder.decode("") + message))
                    proxies.forEach { proxy -> MainThreadRunner.runOnMainThread { proxy.performAdFailed(OhAdError.createError(12006)) } }
                }
                OhAdAnalytics.logEvent3rdError(config, message?:"")
            }
            override fun onAdClicked() {
                MainThreadRunner.runOnMainThread {
                    proxies.forEach { proxy -> MainThreadRunner.runOnMainThread { proxy.performAdClicked() } }
                }
            }
            override fun onAdShowed() {
                MainThreadRunner.runOnMainThread {
                    proxies.forEach { proxy -> MainThreadRunner.runOnMainThread { proxy.performAdShowed() } }
                }
            }
            override fun onAdLoaded() {
                MainThreadRunner.runOnMainThread {
                    val localProxies = arrayListOf<XmilesInterProxy>()
                    // Clearing the field keeps destroy from destroying a worker the proxy now
                    // owns; if destroy already ran, the list stays empty and the load fails with
                    // 13001.
                    adWorker?.let {
                        localProxies.add(XmilesInterProxy(config, it))
                        adWorker = null
                    }

                    // The list is replaced, not appended to, so proxies from earlier loads stop
                    // receiving events.
                    proxies.clear()
                    proxies.addAll(localProxies)

                    if (localProxies.isEmpty()) {
                        notifyFailed(7, OhAdError.createErrorWithMessage(13001, StringDecoder.decode("")))
                    } else {
                        notifyLoaded(localProxies)
                    }
                }
            }
            override fun onVideoFinish() {
                // The proxies get no callback when the video finishes
                MainThreadRunner.runOnMainThread { }
            }
            override fun onSkippedVideo() {
                // The proxies get no callback when the video is skipped
                MainThreadRunner.runOnMainThread { }
            }
        })

        // Loading starts only after the listener is attached; results arrive through the callbacks
        // above.
        adWorker?.load()
    }

    override fun destroy() {
        // Only a worker that has not finished loading is destroyed here; workers already handed to
        // proxies are left to those proxies.
        adWorker?.destroy()
        adWorker = null
    }
}
