/*
 * Shows a scanning animation and, once the Lottie animation ends, fades the content out, opens
 * BatterySaverDetailActivity and finishes itself. Creation may log an event chosen by intent
 * extras, sets up a translucent status bar and the toolbar, and registers the animation listener.
 * The started flag, kept by onStart and onStop, lets the delayed hand-off be skipped when the
 * screen is no longer visible.
 */
package com.oh.app.cleanmastermodules.batterysaver

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup

import c.a.m.c.EventLogger
import c.a.m.c.StatusBarHelper
import c.a.m.c.StringDecoder

import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity

class BatterySaverScanActivity: BaseAppCompatActivity() {
    /**
     * True only between onStart and onStop; it is read when the fade finishes to decide whether to
     * open the detail screen.
     */
    var started = false

    lateinit var rootView: ViewGroup
    lateinit var subRootView: ViewGroup
    lateinit var lottieView: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logging happens only when this extra matches the decoded constant; a missing extra
        // becomes empty through orEmpty. Origin falls back to a decoded default when absent, and a
        // second extra picks which of two events is logged. Each event carries the device brand.
        if (intent.getStringExtra(StringDecoder.decode("")).orEmpty() == StringDecoder.decode("")) {
            val origin = intent.getStringExtra(StringDecoder.decode("")) ?: StringDecoder.decode("")
            when (
                    intent.getStringExtra(StringDecoder.decode("")).orEmpty()
            ) {
                StringDecoder.decode("") -> {
                    EventLogger.logEvent(StringDecoder.decode(""),
                            StringDecoder.decode(""), StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            Build.BRAND,
                            StringDecoder.decode(""), origin)
                }
                StringDecoder.decode("") -> {
                    EventLogger.logEvent(StringDecoder.decode(""),
                            StringDecoder.decode(""), StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            Build.BRAND,
                            StringDecoder.decode(""), origin)
                }
            }
        }
        setContentView(R.layout.activity_battery_saver_scan)

        rootView = findViewById(R.id.root_view)
        subRootView = findViewById(R.id.sub_root_view)

        val statusBarHelper = StatusBarHelper.from(this)
        statusBarHelper.setTranslucent()
        statusBarHelper.applyTheme()
        // The translucent status bar lets content draw underneath it, so the root is pushed down
        // by the status bar height.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))

        lottieView = findViewById(R.id.lottie_view)
        lottieView.addAnimatorListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Fades the content to transparent over 180 ms before switching screens; the
                // hand-off runs from withEndAction, so it happens only after the fade completes.
                subRootView.animate()
                        .alpha(0f)
                        .setDuration(180)
                        .withEndAction {
                            openDetailAfterFade(this@BatterySaverScanActivity)
                        }
                        .start()
            }

            private fun openDetailAfterFade(activity: BatterySaverScanActivity) {
                // If the activity is finishing, or was stopped while the animation ran, nothing is
                // opened and the content stays faded out.
                if (activity.isFinishing || !started) {
                    return
                }
                val intent = Intent(activity, BatterySaverDetailActivity::class.java)
                activity.startActivity(intent)
                // Finishing right after the launch removes the scan screen from the back stack;
                // the detail fades in while this screen plays no exit animation.
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.none)
                activity.finish()
            }
        })
        EventLogger.logEventWithExtras(StringDecoder.decode(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button closes the screen; the event is still passed on to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }
}
