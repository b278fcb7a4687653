/*
 * Loads one banner-style ad through the SDK's AdWorker into a FrameLayout it creates, sized from
 * the vendor config or the host container. When the SDK reports a load, the worker is wrapped in a
 * single XmilesExpressAd, stored in adapters, and passed to notifyLoaded. Later SDK callbacks for
 * show, show failure, click, close and load failure are posted to the main thread and forwarded to
 * every stored ad. The adWorker field holds the worker only until the load succeeds, so destroy()
 * affects just a worker that has not yet been handed to an ad.
 */
package com.oh.ad.xmsadapter.xmsbanner

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ad.mediation.common.AdParamsHolder
import com.ad.mediation.common.BaseAdapter
import com.ad.mediation.common.BuildConfigHolder
import com.ad.mediation.common.MainThread
import com.ad.mediation.common.RenderStyleA
import com.ad.mediation.common.RenderStyleB
import com.ad.mediation.common.RenderStyleC
import com.ad.mediation.common.RenderStyleD
import com.ad.mediation.common.RenderStyleE
import com.ad.mediation.common.RenderStyleF
import com.ad.mediation.common.RenderStyleZ
import com.ad.mediation.common.StringDecoder
import com.ad.mediation.common.VendorConfig
import com.ad.mediation.common.XmilesExpressAd
import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.xmiles.sceneadsdk.adcore.ad.data.result.NativeAd
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.ad.view.style.INativeAdRender
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.bean.ErrorInfo
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest

class XmilesExpressAdapter(vendorConfig: VendorConfig) : BaseAdapter(vendorConfig) {

    companion object {
        fun createRender(
            adapter: XmilesExpressAdapter,
            context: Context,
            contentLayout: FrameLayout,
            adStyle: Int,
            renderContext: Context?,
            parent: ViewGroup?,
            nativeAd: NativeAd<*>?
        ): INativeAdRender {
            // The renderer is chosen by matching styleKey against decoded strings in order, and
            // the first match wins; a key that matches none falls back to RenderStyleC.
            return when (adapter.vendorConfig.styleKey) {
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleE(context, contentLayout)
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleF(context, contentLayout)
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleD(context, contentLayout)
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleA(context, contentLayout)
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleB(context, contentLayout)
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleC(context, contentLayout)
                StringDecoder.decode("").replace(StringDecoder.decode(""), "") -> RenderStyleZ(context, contentLayout)
                else -> RenderStyleC(context, contentLayout)
            }
        }
    }

    /**
     * Holds the ads from the most recent successful load, and every forwarded callback iterates
     * it; before any load succeeds it is empty, so those callbacks do nothing.
     */
    private val adapters = ArrayList<XmilesExpressAd>()

    /**
     * Non-null only between creating the worker and the posted load handler, which takes it over.
     */
    private var adWorker: AdWorker? = null

    override fun loadImpl(position: Int, context: Context, container: ViewGroup?) {
        // Without ready ad params, a debug build fails fast, while a release build reports error
        // 110001 and returns before any view or worker is created.
        if (!AdParamsHolder.isReady) {
            if (BuildConfigHolder.isDebug()) {
                throw RuntimeException(StringDecoder.decode(""))
            } else {
                reportError(
                    7,
                    OhAdError.create(
                        110001,
                        StringDecoder.decode("")
                    )
                )
            }
            return
        }

        // autoFill decides three things below: full-height versus wrap-content height, whether the
        // container is used, and whether the custom render factory is installed.
        val autoFill = vendorConfig.styleName == StringDecoder.decode("")
        val contentLayout = FrameLayout(context)
        val layoutHeight = if (autoFill) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        // Without a container and without autoFill, the width is widthRatio scaled by screen
        // density, so a ratio of 320 at density 2.0 gives 640 px; the layout is not attached to
        // any parent here.
        if (container == null && !autoFill) {
            val widthPx = (vendorConfig.widthRatio * context.resources.displayMetrics.density).toInt()
            contentLayout.layoutParams = ViewGroup.LayoutParams(widthPx, layoutHeight)
        } else {
            // Pinning all four sides to the parent keeps the content filling and centred inside a
            // ConstraintLayout, which otherwise places an unconstrained child at its top-left.
            val lp = if (container is ConstraintLayout) {
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight
                ).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            } else {
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight
                )
            }
            contentLayout.layoutParams = lp
            // The safe call skips attaching when autoFill is set but no container was given.
            container?.addView(contentLayout)
        }

        val adWorkerParams = AdWorkerParams()
        adWorkerParams.setBannerContainer(contentLayout)
        if (autoFill) {
            // The SDK calls this factory to render the ad, and every render it returns draws into
            // the same contentLayout.
            adWorkerParams.setCusStyleRenderFactory { adStyle, renderContext, parent, nativeAd ->
                createRender(this@XmilesExpressAdapter, context, contentLayout, adStyle, renderContext, parent, nativeAd)
            }
        }

        // 手动拉取广告
        adWorker = AdWorker(
            context,
            SceneAdRequest(vendorConfig.placementId),
            adWorkerParams,
            object : SimpleAdListener() {
                override fun onAdLoaded() {
                    MainThread.post {
                        val list = ArrayList<XmilesExpressAd>()
                        // Clearing the field hands the worker to the new ad, so a later destroy()
                        // no longer destroys it; if the field was already cleared, the list stays
                        // empty and error 13001 is reported instead.
                        val worker = adWorker
                        adWorker = null
                        if (worker != null) {
                            list.add(XmilesExpressAd(vendorConfig, worker, contentLayout))
                        }
                        // A new load replaces any ads kept from an earlier one.
                        adapters.clear()
                        adapters.addAll(list)
                        if (list.isEmpty()) {
                            reportError(
                                7,
                                OhAdError.create(
                                    13001,
                                    StringDecoder.decode("")
                                )
                            )
                        } else {
                            notifyLoaded(list)
                        }
                    }
                }

                override fun onAdFailed(errorMsg: String?) {
                    MainThread.post {
                        // A null errorMsg is appended to the message as the text "null", while the
                        // analytics calls below log it as an empty string.
                        reportError(
                            7,
                            OhAdError.create(
                                12006,
                                StringDecoder.decode("") + errorMsg
                            )
                        )
                        for (adapter in adapters) {
                            adapter.performAdFailedProxy(errorMsg)
                            OhAdAnalytics.logEvent3rdError(adapter.vendorConfig, errorMsg ?: "")
                        }
                    }
                    // This log runs right away on the calling thread, before the posted block
                    // above has run.
                    OhAdAnalytics.logEvent3rdError(vendorConfig, errorMsg ?: "")
                }

                override fun onAdShowed() {
                    MainThread.post {
                        for (ad in adapters) {
                            // Each ad relays the show event to its own listeners through its proxy
                            // method.
                            ad.performAdShowedProxy()
                        }
                    }
                }

                override fun onAdShowFailed(errorInfo: ErrorInfo?) {
                    MainThread.post {
                        for (ad in adapters) {
                            ad.performAdShowFailedProxy(errorInfo)
                        }
                    }
                }

                override fun onAdClosed() {
                    MainThread.post {
                        for (ad in adapters) {
                            ad.performAdClosedProxy()
                        }
                    }
                }

                override fun onAdClicked() {
                    MainThread.post {
                        for (ad in adapters) {
                            ad.performAdClickedProxy()
                        }
                    }
                }
            })
        // Loading starts only after the listener is attached, so no callback is lost.
        adWorker?.load()
    }

    /**
     * Only a worker that has not yet loaded is destroyed here; after a successful load, the worker
     * belongs to the XmilesExpressAd.
     */
    override fun destroy() {
        adWorker?.destroy()
        adWorker = null
    }
}
