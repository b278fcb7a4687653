/*
 * Runs a short completion animation between a finished task and the done page, then hands off to
 * that page, showing a cached interstitial ad first when one is ready. onCreate reads a DoneParam
 * and a source string from the intent, sets up the title, description and counter, preloads ads
 * and logs events chosen by the source. The first window focus starts a one-time entrance
 * animation and, 280 ms later, rounds of hexagon pulses that repeat while no ad is cached, up to
 * three rounds. After the last round, fadeOutCenterAndExit opens DonePageUtils.startDonePage with
 * the same param and source and finishes, either directly or through the ad's callback. The same
 * exit is also stored in pendingAction for the next onResume, and onDestroy clears the handler and
 * the current pulse animators.
 */
package com.oh.app.cleanmastermodules.donepage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import common.app.misc.core.CubicBezierInterpolator
import common.app.misc.core.EventLogger
import common.app.misc.core.InterstitialAdCache
import common.app.misc.core.InterstitialAdCallback
import common.app.misc.core.ScreenUtils
import common.app.misc.core.StatusBarHelper
import common.app.misc.core.StringHelper

import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.view.FormatScaleView
import com.oh.framework.app.base.BaseAppCompatActivity

class DonePagePreActivity : BaseAppCompatActivity() {
    /**
     * Set in onCreate from the intent, or a default DoneParam when the extra is missing; its size,
     * degree and time fields choose which counter is shown and animated.
     */
    lateinit var param: DonePageUtils.DoneParam
    var source: String = ""

    /**
     * Guards onWindowFocusChanged, which can fire many times, so the entrance sequence and the
     * pulse chain start only once.
     */
    var animationStarted = false
    /**
     * Run once and cleared in onResume; set at the end of the pulse rounds so the exit also
     * happens if the activity is resumed later.
     */
    var pendingAction: Runnable? = null

    val handler = Handler()
    /**
     * Replaced on every pulse round, so onDestroy only sees the most recent pair of rings.
     */
    var pulseAnimators: List<ValueAnimator> = emptyList()

    lateinit var centerContainer: View

    lateinit var checkMarkIconView: AppCompatImageView
    lateinit var hexagonView1: AppCompatImageView
    lateinit var hexagonView2: AppCompatImageView

    lateinit var starView1: AppCompatImageView
    lateinit var starView2: AppCompatImageView

    lateinit var formatSizeView: FormatScaleView

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_done_page_pre)

        val statusBarHelper = StatusBarHelper.from(this)
        statusBarHelper.configure()
        statusBarHelper.commit()
        findViewById<View>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        val toolbar = findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        param = intent.getParcelableExtra(StringHelper.decode("")) ?: DonePageUtils.DoneParam()
        source = intent.getStringExtra(StringHelper.decode(""))?:""
        toolbar.title = param.title

        val descLabel = findViewById<TextView>(R.id.desc_label)
        descLabel.text = param.description

        // Only size and degree are checked here; when both are -1 the description is enlarged to
        // 24sp, whatever time holds.
        if (param.size == -1L && param.degree == -1) {
            descLabel.textSize = 24f
        }


        /**
         *           ****
         *       **     ***     双层六边形
         *         ***     **
         *       **        **
         */
        centerContainer = findViewById(R.id.center_container)

        checkMarkIconView = findViewById<AppCompatImageView>(R.id.check_mark_icon_view).apply {
            alpha = 0f
            scaleX = 0.3f
            scaleY = 0.3f
        }

        hexagonView1 = findViewById<AppCompatImageView>(R.id.hexagon_view_1).apply {
            alpha = 0f
        }
        hexagonView2 = findViewById<AppCompatImageView>(R.id.hexagon_view_2).apply {
            alpha = 0f
        }

        starView1 = findViewById<AppCompatImageView>(R.id.star_view_1).apply {
            scaleX = 0f
            scaleY = 0f
        }
        starView2 = findViewById<AppCompatImageView>(R.id.star_view_2).apply {
            scaleX = 0f
            scaleY = 0f
        }

        // The first non-negative field wins, in the order size, degree, time; for example size = 0
        // and degree = 5 picks the size branch. The counter starts at zero and is counted up in
        // onWindowFocusChanged, and it is hidden when all three fields are negative.
        formatSizeView = findViewById<FormatScaleView>(R.id.format_size_view).apply {
            when {
                param.size >= 0 -> {
                    setSize(0)
                }
                param.degree >= 0 -> {
                    setDegree(0)
                }
                param.time >= 0 -> {
                    setSaveTime(0)
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }

        // Started here so an interstitial may already be cached by the time the pulse rounds check
        // for one.
        DonePageUtils.preloadAds(this)

        // name stays empty unless a branch sets it; some branches also log their own event, and
        // the shared event below is logged only for a non-empty name.
        var name = ""
        EventLogger.log(StringHelper.decode(""), null)

        when (source) {
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
            }
            StringHelper.decode("")->{
                name = StringHelper.decode("")
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""),name)
            }
            StringHelper.decode("") -> {
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
                EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), StringHelper.decode(""))
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            StringHelper.decode("") -> {
                name = StringHelper.decode("")
            }
            else -> {
            }
        }

        if (!TextUtils.isEmpty(name)) {
            EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), name)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending postDelayed callbacks, such as the first pulse or a second ring still
        // waiting to start.
        handler.removeCallbacksAndMessages(null)
        // Listeners are removed before cancel because cancel also calls onAnimationEnd, which
        // would otherwise start another round or show an ad after destruction.
        pulseAnimators.forEach { it.removeAllListeners(); it.cancel() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Home finishes the activity, but the result still comes from super rather than true.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        pendingAction?.run()
        pendingAction = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (!animationStarted) {
            animationStarted = true

            when {
                param.size >= 0 -> {
                    // The fraction runs from 0 to 1 over one second and is multiplied by the
                    // target; for size 2,000,000 the view shows 1,000,000 halfway.
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 1000L
                        addUpdateListener {
                            formatSizeView.setSize((param.size * (it.animatedValue as Float)).toLong())
                        }
                    }.start()
                }
                param.degree >= 0 -> {
                    // Degree is an Int, so it is animated directly from 0 to the target value.
                    ValueAnimator.ofInt(0, param.degree).apply {
                        duration = 1000L
                        addUpdateListener {
                            formatSizeView.setDegree(it.animatedValue as Int)
                        }
                    }.start()
                }
                param.time >= 0 -> {
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 1000L
                        addUpdateListener {
                            formatSizeView.setSaveTime((param.time * (it.animatedValue as Float)).toLong())
                        }
                    }.start()
                }
                else -> {}
            }

            // Pops the check mark past full size to 1.03 in 340 ms, then settles it to 1 in 140
            // ms, 480 ms in total.
            ViewCompat.animate(checkMarkIconView)
                .scaleX(1.03f)
                .scaleY(1.03f)
                .alpha(1f)
                .setDuration(340L)
                .withEndAction {
                    ViewCompat.animate(checkMarkIconView)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(140L)
                        .start()
                }
                .start()

            // Star 1 grows from 160 ms to 400 ms after focus; star 2 from 360 ms to 520 ms.
            ViewCompat.animate(starView1)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(240L)
                .setStartDelay(160L)
                .start()
            ViewCompat.animate(starView2)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(160L)
                .setStartDelay(160L + 200L)
                .start()

            // The first pulse round begins 280 ms after focus, while the check mark is still
            // growing.
            handler.postDelayed({
                playPulseAnimation(1)
            }, 280L)
        }
    }

    /**
     * Plays one pulse round with two rings that grow from scale 1 to 1.6 while fading from alpha
     * 0.5 to 0 over 1080 ms. The value runs from 1 down to 0 while animatedFraction runs up, so
     * halfway a ring has scale 1.3 and alpha 0.25. Ring 2 starts 500 ms after ring 1, so a round
     * lasts about 1580 ms, and its end decides whether to pulse again or exit. step counts rounds
     * from 1.
     */
    fun playPulseAnimation(step: Int) {
        val hexagon1Animator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                hexagonView1.scaleX = 1f + it.animatedFraction * 0.6f
                hexagonView1.scaleY = 1f + it.animatedFraction * 0.6f
                hexagonView1.alpha = (it.animatedValue as Float) * 0.5f
            }
            duration = 1080L
        }
        val hexagon2Animator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                hexagonView2.scaleX = 1f + it.animatedFraction * 0.6f
                hexagonView2.scaleY = 1f + it.animatedFraction * 0.6f
                hexagonView2.alpha = (it.animatedValue as Float) * 0.5f
            }
            duration = 1080L

            addListener(object : AnimatorListenerAdapter() {
                // With step 1 and 2 a missing ad starts another round; at step 3 the code
                // continues whether or not an ad is cached.
                override fun onAnimationEnd(animation: Animator?) {
                    // Keep pulsing until an interstitial ad is ready, at most three rounds
                    if (step < 3 && InterstitialAdCache.instance?.interstitialAd == null) {
                        playPulseAnimation(step + 1)
                        return
                    }

                    // Set before the ad is shown, so the exit can also run from onResume besides
                    // the ad callback.
                    pendingAction = Runnable {
                        fadeOutCenterAndExit()
                    }

                    val onAdFinished: () -> Unit = {
                        fadeOutCenterAndExit()
                    }

                    // With no cache instance there is nothing to show, so the exit runs at once.
                    val adCache = InterstitialAdCache.instance
                    if (adCache == null) {
                        onAdFinished()
                    } else {
                        val adAnalytics = AdAnalytics(
                            StringHelper.decode(""),
                            StringHelper.decode(""),
                        )
                        adAnalytics.track()
                        // The cached ad is taken and its slot cleared so the same ad is not shown
                        // twice.
                        val ad = adCache.interstitialAd
                        adCache.interstitialAd = null
                        if (ad == null) {
                            onAdFinished()
                        } else {
                            // The callback receives onAdFinished, so the exit is left to the ad's
                            // listener.
                            ad.setInterstitialAdListener(InterstitialAdCallback(adAnalytics, onAdFinished))
                            ad.show(adCache.activity)
                        }
                    }
                }
            })
        }
        hexagon1Animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // The second ring starts half a second after the first one
                handler.postDelayed({
                    hexagon2Animator.cancel()
                    hexagon2Animator.start()
                }, 500L)
            }
        })
        // Ring 1 always ends before ring 2, so only the newer pair can still be running when
        // onDestroy cancels these.
        pulseAnimators = listOf(hexagon1Animator, hexagon2Animator)
        // Starting ring 1 fires its onAnimationStart, which schedules ring 2.
        hexagon1Animator.start()
    }

    /**
     * Slides the center container up by 44dp while fading it out over 160 ms, then opens the done
     * page and finishes. It can be reached both from pendingAction and from the ad callback, so
     * isFinishing is checked before the animation and again in the end action, and the done page
     * is only started while the activity is not yet finishing.
     */
    fun fadeOutCenterAndExit() {
        if (isFinishing) {
            return
        }

        ViewCompat.animate(centerContainer)
            .alpha(0f)
            .translationY(-ScreenUtils.dpToPx(44f))
            .setDuration(160L)
            .setInterpolator(CubicBezierInterpolator(0.4f, 0.0f, 0.0f, 1.0f))
            .withEndAction {
                if (!isFinishing) {
                    DonePageUtils.startDonePage(this, param, source)
                    finish()
                }
            }
            .start()
    }
}
