/*
 * Shows a completion screen with an embedded express ad. It reads a DoneParam and a source name
 * from the launching intent, then picks one of three header views from which numeric fields are
 * positive. It also attaches an express ad view whose show and click events go to one of two
 * AdAnalytics trackers, chosen by the ad's placement id. The content starts hidden and offset, and
 * slides into place the first time the window gains focus. The ad view is destroyed in onDestroy.
 */
package com.oh.app.cleanmastermodules.donepage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import c.a.m.c.AppContextHolder
import c.a.m.c.CubicBezierInterpolator
import c.a.m.c.DisplayMetricsCache
import c.a.m.c.EventLogger
import c.a.m.c.IntentExtrasUtils
import c.a.m.c.StatusBarHelper
import c.a.m.c.StringDecoder
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.donepage.view.ScaleHeaderView
import com.oh.app.cleanmastermodules.donepage.view.TimeHeaderView
import com.oh.app.cleanmastermodules.donepage.view.WifiHeaderView
import com.oh.framework.app.base.BaseAppCompatActivity

/**
 * 展示广告的完成页面
 */
class DonePageAdActivity : BaseAppCompatActivity() {

    lateinit var headerContainer: ViewGroup
    /**
     * This guards the entrance animation, because onWindowFocusChanged runs again every time the
     * window regains focus.
     */
    var hasAnimated = false

    /**
     * These come from intent slots 1 and 2; DonePageUtils.startDonePage fills only slot 1, so the
     * secondary tracker can be null, and its ?. calls then do nothing.
     */
    var primaryAnalytics: AdAnalytics? = null
    var secondaryAnalytics: AdAnalytics? = null

    lateinit var adContainer: ViewGroup
    var adView: OhExpressAdView? = null

    lateinit var contentContainer: ViewGroup
    lateinit var doneParam: DonePageUtils.DoneParam
    var sourceName: String = ""

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_done_page_ad)

        StatusBarHelper.attachTo(this).run {
            applyTransparentStatus()
            adjustLayout()
        }
        // With a transparent status bar the layout extends beneath it, so the root is pushed down
        // by the bar's height.
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        findViewById<Toolbar>(R.id.toolbar).also {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        primaryAnalytics = intent?.let { IntentExtrasUtils.readAnalytics(it, 1) }
        secondaryAnalytics = intent?.let { IntentExtrasUtils.readAnalytics(it, 2) }

        contentContainer = findViewById(R.id.content_container)
        headerContainer = findViewById(R.id.header_container)
        adContainer = findViewById(R.id.ad_container)
        // A missing extra falls back to a default DoneParam whose numeric fields are all -1, which
        // selects the ScaleHeaderView branch below.
        doneParam = intent.getParcelableExtra(StringDecoder.decode("")) ?: DonePageUtils.DoneParam()
        sourceName = intent.getStringExtra(StringDecoder.decode("")) ?: ""

        findViewById<Toolbar>(R.id.toolbar).title = doneParam.title
        // Content starts fully transparent and 44dp lower; onWindowFocusChanged animates it back
        // to alpha 1 and offset 0.
        contentContainer.alpha = 0F
        // Screen density is cached on first use
        if (DisplayMetricsCache.density == null) {
            DisplayMetricsCache.density = AppContextHolder.context.resources.displayMetrics.density
        }
        // Uses the density cached just above, which also satisfies views such as
        // CpuScanCircuitView that assert it is non-null.
        contentContainer.translationY = 44 * DisplayMetricsCache.density!!

        // Branches are tested in order: time wins over download speed. For example, time 3000 with
        // downloadSpeed 500 gives a TimeHeaderView, and time -1 with downloadSpeed 0 falls through
        // to ScaleHeaderView.
        when {
            doneParam.time > 0L -> TimeHeaderView(this).also {
                it.setTitle(doneParam.description)
                it.setTime(doneParam.time)
                headerContainer.addView(it)
            }
            doneParam.downloadSpeed > 0L -> WifiHeaderView(this).also {
                it.setNetDelayTime(doneParam.netDelay)
                it.setNetDownloadSpeed(doneParam.downloadSpeed)
                it.setNetUploadSpeed(doneParam.uploadSpeed)
                headerContainer.addView(it)
            }
            else -> ScaleHeaderView(this).also {
                it.setSize(doneParam.size)
                it.setDegree(doneParam.degree)
                it.setDesc(doneParam.description)
                headerContainer.addView(it)
            }
        }

        adView = OhExpressAdView(this, StringDecoder.decode(""), true).also {
            it.setExpressAdViewListener(object : OhExpressAdView.ExpressAdViewListener{
                override fun onAdClosed(view: OhExpressAdView, ad: OhExpressAd) {
                }

                override fun onAdSwitched(view: OhExpressAdView, ad: OhExpressAd) {
                    EventLogger.logEvent(StringDecoder.decode(""), null)
                    // Only an exact placement-id match counts toward the primary tracker; any
                    // other id, including when primaryAnalytics is null, is counted on the
                    // secondary tracker.
                    if (primaryAnalytics?.placementId == ad.vendorConfig.placementId) {
                        primaryAnalytics?.trackShow()
                    } else {
                        secondaryAnalytics?.trackShow()
                    }
                }

                override fun onAdFirstViewed(view: OhExpressAdView, ad: OhExpressAd) {
                    EventLogger.logEvent(StringDecoder.decode(""), null)
                }

                override fun onAdFailed(view: OhExpressAdView, error: OhAdError) {
                }

                override fun onAdClicked(view: OhExpressAdView, ad: OhExpressAd) {
                    // Clicks use the same placement-id routing as switches, so shows and clicks
                    // for one ad are counted on the same tracker.
                    if (primaryAnalytics?.placementId == ad.vendorConfig.placementId) {
                        primaryAnalytics?.trackClick()
                    } else {
                        secondaryAnalytics?.trackClick()
                    }
                }
            })
        }
        adContainer.addView(adView)
        findViewById<View>(R.id.close_view).run {
            setOnClickListener {
                finish()
            }
        }

        EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), sourceName, StringDecoder.decode(""), StringDecoder.decode(""))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is released and the field cleared so no later callback or second destroy
        // touches a dead ad view.
        adView?.destroy()
        adView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen, but the event is still passed to super and its
        // result returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasAnimated) { hasAnimated = true
            // The animation lasts 160ms and uses an ease-out curve with control points (0,0) and
            // (0.2,1): fast at first, then settling into place.
            ViewCompat.animate(contentContainer).alpha(1F).translationY(0F).setInterpolator(CubicBezierInterpolator(0.00F, 0.00F, 0.20F, 1.00F)).setDuration(160).start()
        }
    }
}
