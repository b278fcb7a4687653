/*
 * Runs the full ad SDK startup for one Application, packaged as a no-argument function object.
 * invoke loads the ad parameters and stops if none load; otherwise it optionally starts process
 * initialization, runs initSceneAdSdk only while AdSdkState.isInitialized is false, and then
 * initializes the content SDK. initSceneAdSdk records a first-start time and starts the device-id
 * SDK when a key is present. In processes accepted by AdSdkState.shouldInitInProcess it then sets
 * up the ad manager, risk engine, ad source keys, cache, game initer, pending activity channel
 * upload, install statistics and preloading. State is shared through AdSdkState, whose
 * isPreInitialized flag is set by the pre-init action and cleared here.
 */
package com.oh.ad.xmsadapter

import android.app.Application
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import core.ads.module.common.AdInitManager
import core.ads.module.common.AdParamsHolder
import core.ads.module.common.AdRequestHolder
import core.ads.module.common.AdSdkState
import core.ads.module.common.AidIdParams
import core.ads.module.common.AidRiskController
import core.ads.module.common.AppContextHolder
import core.ads.module.common.BackgroundExecutor
import core.ads.module.common.BuildConfigHolder
import core.ads.module.common.ChannelFailListener
import core.ads.module.common.ChannelReporter
import core.ads.module.common.ChannelSuccessListener
import core.ads.module.common.DelayedExecutor
import core.ads.module.common.FeatureFlags
import core.ads.module.common.InstallClickStatistics
import core.ads.module.common.PluginConfig
import core.ads.module.common.ProcessInitializer
import core.ads.module.common.SdkComponentInitializer
import core.ads.module.common.SdkEventBus
import core.ads.module.common.SdkPreloader
import core.ads.module.common.StatusEvent
import core.ads.module.common.StringDecoder
import cn.shuzilm.core.Main
import com.blankj.utilcode.util.Utils
import com.sdk.engine.AIDParams
import com.sdk.engine.RiskControlEngine
import com.xmiles.content.ContentKeyConfig
import com.xmiles.content.ContentParams
import com.xmiles.content.ContentSdk
import com.xmiles.sceneadsdk.adcore.ad.cache.AdCacheManager
import com.xmiles.sceneadsdk.adcore.component.IPartIniter
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams
import com.xmiles.sceneadsdk.adcore.core.SourceManager
import com.xmiles.sceneadsdk.base.BaseApplicationProxy
import com.xmiles.sceneadsdk.base.utils.log.LogUtils
import com.xmiles.sceneadsdk.statistics.StatisticsManager
import org.json.JSONException
import org.json.JSONObject

/**
 * invoke can run more than once: the isInitialized check stops the scene SDK setup from repeating,
 * but the content SDK init runs on every call that loads parameters.
 */
internal class OhXmsInitAction(private val application: Application) : () -> Unit {
    override fun invoke() {
        // A null result ends the action at once, so neither SDK is set up and isParamsLoaded is
        // not set.
        val adParams = AdParamsHolder.loadParams(application) ?: return
        AdParamsHolder.isParamsLoaded = true
        AppContextHolder.putBoolean(StringDecoder.decode(""), true)
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_MAIN)
            || FeatureFlags.isEnabled(FeatureFlags.FEATURE_SUB)
        ) {
            AdSdkState.application = application
            // The first argument is false here, while the pre-init action makes the same call with
            // true.
            ProcessInitializer.get().init(false, true)
        }
        if (!AdSdkState.isInitialized) {
            initSceneAdSdk(adParams)
        }

        // Init the content SDK
        val contentKeyConfig = ContentKeyConfig.newBuilder()
            .build()
        val contentParams = ContentParams.newBuilder()
            .keyConfig(contentKeyConfig)
            .debug(BuildConfigHolder.isDebug())
            .build()
        ContentSdk.init(application, contentParams)
    }

    private fun initSceneAdSdk(adParams: SceneAdParams) {
        // In debug mode a non-empty channel must parse as an integer; if it does not, parseInt
        // throws a NumberFormatException that nothing here catches, and the rest of the setup is
        // skipped.
        if (adParams.isDebug) {
            val channel = adParams.channel
            if (!TextUtils.isEmpty(channel)) {
                // Debug builds require a numeric channel
                Integer.parseInt(channel)
            }
        }
        Utils.init(application)
        AdSdkState.application = application
        LogUtils.setDebug(adParams.isDebug)
        AdSdkState.params = adParams
        BaseApplicationProxy.init(application)
        val sharedPreferences = application.getSharedPreferences(StringDecoder.decode(""), 0)
        // A missing value reads as 0, so the time is written only on the first start and kept
        // after that; commit writes it synchronously.
        if (sharedPreferences.getLong(StringDecoder.decode(""), 0L) <= 0L) {
            // Remember the time of the first start
            val currentTimeMillis = System.currentTimeMillis()
            val editor = sharedPreferences.edit()
            editor.putLong(StringDecoder.decode(""), currentTimeMillis)
            editor.commit()
        }
        SystemClock.currentThreadTimeMillis()

        val appContext = AdSdkState.application
        val shuMengAppKey = adParams.shuMengAppKey
        // With no key, the device-id SDK is skipped and the optional listener is told that init
        // failed, with a null result.
        if (TextUtils.isEmpty(shuMengAppKey)) {
            adParams.shumengInitListener?.onInitFinished(false, null)
            LogUtils.logw(null, StringDecoder.decode(""))
        } else {
            // The cached value is read before Main.init runs and is handed to the background task
            // below.
            val cachedId = appContext.getSharedPreferences(StringDecoder.decode(""), 0)
                .getString(StringDecoder.decode(""), "")
            Main.init(appContext, shuMengAppKey)
            Main.setConfig(StringDecoder.decode(""), StringDecoder.decode(""))
            Main.setConfig(StringDecoder.decode(""), StringDecoder.decode(""))
            // The query id comes back through the callback and goes to AdSdkState.onShumengQueryId
            // together with the context and the params.
            Main.getQueryID(appContext, adParams.activityChannel, null, 1) { queryId ->
                AdSdkState.onShumengQueryId(appContext, adParams, queryId)
            }
            // The cached id is processed off the calling thread, apart from the query id callback.
            BackgroundExecutor.runInBackground { AdSdkState.processCachedDeviceId(cachedId, appContext) }
        }

        // In a rejected process the device-id setup above has already run, but isInitialized stays
        // false, so a later invoke goes through initSceneAdSdk again.
        if (!AdSdkState.shouldInitInProcess(application)) {
            return
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // Android 9+: set a private flag through reflection
            try {
                Class.forName(StringDecoder.decode(""))
                    .getDeclaredConstructor(String::class.java).isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val clazz = Class.forName(StringDecoder.decode(""))
                val declaredMethod = clazz.getDeclaredMethod(StringDecoder.decode(""))
                declaredMethod.isAccessible = true
                val instance = declaredMethod.invoke(null)
                val declaredField = clazz.getDeclaredField(StringDecoder.decode(""))
                declaredField.isAccessible = true
                declaredField.setBoolean(instance, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AdInitManager.getInstance().initialize()
        // Base components are initialized here only if the pre-init action has not already done
        // it.
        if (!AdSdkState.isPreInitialized) {
            AdSdkState.initBaseComponents()
        }
        AdRequestHolder.Singleton.instance.init()
        // The risk controller is created once and reused on later calls.
        if (AdSdkState.aidRiskController == null) {
            AdSdkState.aidRiskController = AidRiskController()
        }
        val riskController = AdSdkState.aidRiskController
        val riskContext = AdSdkState.application
        // Risk management is skipped if there is no application context. A return code of 0 from
        // RiskControlEngine.init counts as success, and only then is onEngineInitialized called.
        if (riskContext != null) {
            if (!adParams.isEnableAidRiskManagement) {
                LogUtils.loge(AidRiskController.TAG, StringDecoder.decode(""))
            } else {
                val idParams = AidIdParams(riskController)
                val aidParams = AIDParams()
                aidParams.setIDParams(idParams)
                if (RiskControlEngine.init(riskContext, aidParams) == 0) {
                    LogUtils.logd(AidRiskController.TAG, StringDecoder.decode(""))
                    riskController.onEngineInitialized(adParams)
                } else {
                    LogUtils.loge(AidRiskController.TAG, StringDecoder.decode(""))
                }
            }
        }
        PluginConfig.isPluginEnabled = adParams.isEnablePlugin
        // Each ad source's keys are registered only if its id is non-empty. The mobvista entry
        // needs only one of id or key, so its array can hold an empty or null element.
        if (!TextUtils.isEmpty(adParams.csjAppId)) {
            adParams.setAppKeysByAdSource(StringDecoder.decode(""), arrayOf(adParams.csjAppId))
        }
        if (!TextUtils.isEmpty(adParams.gdtAppId)) {
            adParams.setAppKeysByAdSource(StringDecoder.decode(""), arrayOf(adParams.gdtAppId))
        }
        if (!TextUtils.isEmpty(adParams.kuaiShouAppId)) {
            adParams.setAppKeysByAdSource(StringDecoder.decode(""), arrayOf(adParams.kuaiShouAppId))
        }
        if (!TextUtils.isEmpty(adParams.mobvistaAppId) || !TextUtils.isEmpty(adParams.mobvistaAppKey)) {
            adParams.setAppKeysByAdSource(
                StringDecoder.decode(""),
                arrayOf(adParams.mobvistaAppId, adParams.mobvistaAppKey)
            )
        }
        // Saved pairs are loaded after the keys above are registered, and SourceManager is built
        // after both.
        adParams.loadPairsFromSP()
        SdkComponentInitializer.init(AdSdkState.application)
        SourceManager.buildInstance(adParams)
        // Setting isInitialized makes later invokes skip this method, and clearing
        // isPreInitialized ends the pre-init state.
        AdSdkState.isInitialized = true
        AdSdkState.isPreInitialized = false
        // Launch statistics and delayed launch tasks run only in the main process.
        if (AdSdkState.isMainProcess(AdSdkState.application)) {
            StatisticsManager.getIns(application).doLaunchStatistics()
            DelayedExecutor.post { AdSdkState.runDelayedLaunchTasks(application) }
        }
        // A negative value keeps the default cache time, while 0 or more is passed through, so 0
        // is applied as a real setting.
        if (adParams.maxAdCacheMinute >= 0) {
            AdCacheManager.getDefault().setMaxCacheTime(adParams.maxAdCacheMinute)
        }
        if (!TextUtils.isEmpty(adParams.csjGameAppId)) {
            val packageName = AdSdkState.application.packageName
            val subProcessPrefix = packageName + ""
            val processName = AdSdkState.getCurrentProcessName()
            // The game initer runs only in the package's own process or in one whose name starts
            // with subProcessPrefix; other processes just log their name.
            if (!(processName == packageName || processName.startsWith(subProcessPrefix))) {
                LogUtils.logw(null, StringDecoder.decode("") + processName)
            } else {
                LogUtils.logi(null, StringDecoder.decode("") + processName)
                // If the class cannot be loaded or cast, the failure is logged, initer becomes
                // null and init is skipped without throwing.
                val initer = try {
                    Class.forName(StringDecoder.decode("")).newInstance() as IPartIniter
                } catch (e: Exception) {
                    LogUtils.loge(null, StringDecoder.decode(""))
                    null
                }
                initer?.init(AdSdkState.application)
            }
        } else {
            LogUtils.logw(null, StringDecoder.decode(""))
        }
        if (!TextUtils.isEmpty(AdSdkState.pendingActivityChannel)) {
            val activityChannel = AdSdkState.pendingActivityChannel
            if (!AdSdkState.isInitialized) {
                AdSdkState.pendingActivityChannel = activityChannel
            } else {
                // The channel is set on the params, a StatusEvent(1) is posted, and the channel is
                // uploaded with success and failure listeners. A JSONException while building the
                // body is logged, and no upload is made.
                AdSdkState.onActivityChannelChanged()
                if (!TextUtils.isEmpty(activityChannel)) {
                    AdSdkState.params?.setActivityChannel(activityChannel)
                    val channelReporter = ChannelReporter.getInstance(AdSdkState.application)
                    SdkEventBus.getDefault().post(StatusEvent(1))
                    try {
                        val body = JSONObject()
                        body.put(StringDecoder.decode(""), activityChannel)
                        channelReporter.requester.uploadActivityChannel(
                            body,
                            ChannelSuccessListener(channelReporter),
                            ChannelFailListener(channelReporter)
                        )
                    } catch (e: JSONException) {
                        LogUtils.loge(ChannelReporter.TAG, e)
                        e.printStackTrace()
                    }
                }
            }
            // The pending channel is cleared after it is handled, so this path reports it at most
            // once.
            AdSdkState.pendingActivityChannel = null
        }
        val installStatistics = InstallClickStatistics.getInstance()
        // A report is sent only when install click statistics are enabled and there are pending
        // records; each other case only logs.
        if (!AdSdkState.params.isEnableAdClickStatisticsInstall) {
            LogUtils.logi(InstallClickStatistics.TAG, StringDecoder.decode(""))
        } else if (installStatistics.pendingRecords.isEmpty()) {
            LogUtils.logi(InstallClickStatistics.TAG, StringDecoder.decode(""))
        } else {
            installStatistics.report()
        }
        // Preloading is the last step and runs only when AdSdkState allows it.
        if (AdSdkState.isPreloadEnabled()) {
            SdkPreloader().preload(application)
        }
    }
}
