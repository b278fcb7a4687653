/*
 * Runs the phone boost scan screen. It reads memory figures and the installed-app list and
 * estimates how much memory a boost frees. It then plays a set of timed animations: a rocket,
 * bubbles, falling lines, app icons with stars, a background colour change, a counting percentage
 * and a Lottie clip. onCreate works out the figures on the main thread, collects icons on the IO
 * executor, then posts back to the root view to build and start each animator set. The rocket set
 * hands its completion to doRocketEnd, which saves scan prefs, broadcasts the new usage level,
 * opens the done page and finishes.
 */
package com.oh.app.cleanmastermodules.phoneboost

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import core.app.module.common.AppExecutors
import core.app.module.common.BatteryUtils
import core.app.module.common.EventLogger
import core.app.module.common.InstalledAppsProvider
import core.app.module.common.LineEndListener
import core.app.module.common.LineStartListener
import core.app.module.common.PreferenceStore
import core.app.module.common.ProcessCounter
import core.app.module.common.RocketEndListener
import core.app.module.common.ScanPrefs
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringHelper
import core.app.module.common.dp
import core.app.module.common.formatTime

import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.phoneboost.view.BoostEmitBackgroundView
import com.oh.app.cleanmastermodules.phoneboost.view.BubbleDownView
import com.oh.app.cleanmastermodules.phoneboost.view.LineDownView
import com.oh.app.cleanmastermodules.phoneboost.view.RocketView
import com.oh.app.packagemanager.OptPackageManager

import kotlin.random.Random

class PhoneBoostScanActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the early-finish check, so onStop can reach it even when
     * onCreate bails out.
     */
    lateinit var lottieView: LottieAnimationView
    /**
     * Holds only the combined icon, star, description, counter and Lottie-fade set built in the
     * posted block, and stays null until that block runs. The rocket, bubble, line and colour sets
     * are kept on their own views instead.
     */
    var animatorSet: AnimatorSet? = null

    /**
     * Appends four animators for one app icon to the caller's list without starting them. Offsets
     * are relative to delay because the caller plays the whole list together. For delay d: scale
     * 0→1 and alpha 0.3→1 over d..d+500, slide from offsetY back to 0 over d..d+750, drift 1dp
     * right and 5dp up over d+1250..d+1750, and shrink to nothing over d+1580..d+1750, so the last
     * two overlap for 170 ms.
     */
    fun addIconAnimations(
        iconView: AppCompatImageView, drawable: Drawable,
        delay: Long, offsetY: Float, animators: ArrayList<Animator>
    ) {
        iconView.setImageDrawable(drawable)
        animators.add(ValueAnimator.ofFloat(0F, 1F).apply {
            startDelay = delay
            duration = 500
            // The view is made visible only when this first animator starts, so it stays hidden
            // during its start delay.
            addListener(ShowIconOnStartListener(iconView))
            addUpdateListener {
                iconView.scaleX = it.animatedFraction
                iconView.scaleY = it.animatedFraction
                // Alpha starts at 0.3 rather than 0; for example, fraction 0.5 gives 0.35 + 0.3 =
                // 0.65.
                iconView.alpha = it.animatedFraction * 0.7F + 0.3F
            }
        })
        animators.add(ValueAnimator.ofFloat(1F, 0F).apply {
            startDelay = delay
            duration = 750
            addUpdateListener {
                // The animated value runs 1→0, so the icon begins offsetY away (above its spot,
                // since callers pass negative offsets) and lands at its layout position.
                iconView.translationY = (it.animatedValue as Float) * offsetY
            }
        })
        animators.add(ValueAnimator.ofFloat(0F, 1F).apply {
            startDelay = delay + 1250
            duration = 500
            addUpdateListener {
                iconView.translationX = it.animatedFraction * 1.dp
                iconView.translationY = it.animatedFraction * (-5).dp
            }
        })
        animators.add(ValueAnimator.ofFloat(1F, 0F).apply {
            startDelay = delay + 1580
            duration = 170
            addUpdateListener {
                // This takes over the scale the first animator left at 1 and ends at 0, so the
                // icon vanishes by size while its alpha stays 1.
                iconView.scaleX = it.animatedValue as Float
                iconView.scaleY = it.animatedValue as Float
            }
        })
    }

    /**
     * Appends five animators for a star that pops in after its icon, relative to delay d: scale
     * 0→1 in 150 ms, down to 0.6 by d+470, back to 1 by d+820, then to 0 by d+990. A separate
     * animator drops alpha from 1 to 0 over d+540..d+590, so the star is already transparent while
     * the later scale steps run.
     */
    fun addStarAnimations(
        starView: AppCompatImageView,
        delay: Long,
        animators: ArrayList<Animator>
    ) {
        animators.add(ValueAnimator.ofFloat(0F, 1F).apply {
            startDelay = delay
            duration = 150
            // Reveals the star when the pop-in starts, not when the animator is added.
            addListener(ShowStarOnStartListener(starView))
            addUpdateListener {
                starView.scaleX = it.animatedValue as Float
                starView.scaleY = it.animatedValue as Float
            }
        })
        animators.add(ValueAnimator.ofFloat(1F, 0.6f).apply {
            startDelay = delay + 150
            duration = 320
            addUpdateListener {
                starView.scaleX = it.animatedValue as Float
                starView.scaleY = it.animatedValue as Float
            }
        })
        animators.add(ValueAnimator.ofFloat(0.6F, 1F).apply {
            startDelay = delay + 470
            duration = 350
            addUpdateListener {
                starView.scaleX = it.animatedValue as Float
                starView.scaleY = it.animatedValue as Float
            }
        })
        animators.add(ValueAnimator.ofFloat(1F, 0F).apply {
            startDelay = delay + 820
            duration = 170
            addUpdateListener {
                starView.scaleX = it.animatedValue as Float
                starView.scaleY = it.animatedValue as Float
            }
        })
        animators.add(ValueAnimator.ofFloat(1F, 0F).apply {
            startDelay = delay + 540
            duration = 50
            addUpdateListener {
                starView.alpha = it.animatedValue as Float
            }
        })
    }

    /**
     * Gathers the memory figures synchronously and finishes early when they are unusable. All
     * animation setup is deferred to a background pass followed by a block posted on the root
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An entrance extra matching the expected value triggers one of two analytics events,
        // chosen by a second extra. Both events carry the device brand and the tab extra, which
        // has a fallback when absent.
        val entrance = intent.getStringExtra(StringHelper.decode("")) ?: ""
        if (entrance == StringHelper.decode("")) {
            val tab =
                intent.getStringExtra(StringHelper.decode("")) ?: StringHelper.decode("")
            when (intent.getStringExtra(StringHelper.decode("")) ?: "") {
                StringHelper.decode("") -> {
                    EventLogger.logEvent(
                        StringHelper.decode(""),
                        StringHelper.decode(""),
                        StringHelper.decode(""),
                        StringHelper.decode(""),
                        Build.BRAND,
                        StringHelper.decode(""),
                        tab
                    )
                }
                StringHelper.decode("") -> {
                    EventLogger.logEvent(
                        StringHelper.decode(""),
                        StringHelper.decode(""),
                        StringHelper.decode(""),
                        StringHelper.decode(""),
                        Build.BRAND,
                        StringHelper.decode(""),
                        tab
                    )
                }
            }
        }
        setContentView(R.layout.activity_phone_boost_emit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val rootView = findViewById<ViewGroup>(R.id.root_view)

        StatusBarHelper.from(this).apply {
            translucent()
            applyStyle()
        }.also {
            // Padding the root by the status bar height keeps content below the bar once the bar
            // is made translucent.
            rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        }

        lottieView = findViewById(R.id.lottie_animation_view)
        val (totalMemory, availableMemory) = BatteryUtils.getMemory()
        val usageMemory = (totalMemory - availableMemory)
        val installedApps = InstalledAppsProvider.getInstalledApps()
        // Bails out before any animation when there is nothing to show. The zero checks also keep
        // the percentage divisions below from dividing by a totalMemory of 0.
        if (installedApps.isEmpty() || totalMemory == 0L || usageMemory == 0L) {
            finish()
            return
        }
        var reduceMem = 0L
        for (pkg in installedApps) {
            reduceMem += pkg.cacheSize
        }
        // With no reported cache, a random 5–9% of used memory is claimed instead. For example,
        // usage 4000 MB with nextInt giving 2 yields 4000 * 7 / 100 = 280 MB.
        if (reduceMem == 0L) {
            reduceMem = usageMemory * (5 + Random.nextInt(5)) / 100
        }
        // Integer percentages truncate: total 8000, usage 4000 and reduce 280 give oldUsage 50 and
        // newUsage 372000 / 8000 = 46, so the label first shows 4.
        val oldUsage = (usageMemory * 100 / totalMemory).toInt()
        val newUsage = ((usageMemory - reduceMem) * 100 / totalMemory).toInt()
        val numberLabel = findViewById<TextView>(R.id.number_label)
        // This difference is replaced by oldUsage 500 ms into the animation and then counted down
        // to newUsage.
        numberLabel.text = (oldUsage - newUsage).toString()

        val scanIcons = ArrayList<Drawable>()
        // Icon lookup runs off the main thread, and scanIcons is read only after the loop, inside
        // the post below.
        AppExecutors.ioExecutor.execute {
            // Collect up to four icons; every app is passed to the provider
            for (pkg in installedApps) {
                val icon = OptPackageManager.getIcons()[pkg.packageName]
                // Icons beyond the fourth are ignored because the layout has four icon and star
                // slots.
                if (icon != null && scanIcons.size < 4) {
                    scanIcons.add(icon)
                }
                InstalledAppsProvider.skip(pkg)
            }

            // Posting to rootView returns to the main thread, where the views are touched and
            // rootView.height is read for the icon and description offsets.
            rootView.post {
                // Reference point for the elapsed-time event logged in doRocketEnd.
                val startScanTime = System.currentTimeMillis()
                val backgroundView =
                    findViewById<BoostEmitBackgroundView>(R.id.scan_background_view)
                val animators = ArrayList<Animator>()
                val onColorChanged: (Int) -> Unit = { color -> rootView.setBackgroundColor(color) }
                val colorInterpolator = LinearInterpolator()
                // Both colour steps pass this array, the view, the root-background callback and
                // the animator to BoostEmitBackgroundView's helpers.
                val colors = intArrayOf(backgroundView.startColor, backgroundView.endColor)
                val firstColorAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
                    duration = 280
                    interpolator = colorInterpolator
                    addUpdateListener {
                        BoostEmitBackgroundView.updateFirstColor(colors, backgroundView, onColorChanged, it)
                    }
                }
                val secondColorAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
                    duration = 280
                    interpolator = colorInterpolator
                    addUpdateListener {
                        BoostEmitBackgroundView.updateSecondColor(colors, backgroundView, onColorChanged, it)
                    }
                }
                val colorSet = AnimatorSet()
                backgroundView.animatorSet = colorSet
                // The colour change waits 1440 ms, then runs the two 280 ms steps one after
                // another, finishing at 2000 ms.
                colorSet.startDelay = 1440
                colorSet.playSequentially(firstColorAnimator, secondColorAnimator)
                colorSet.start()

                val rocketView = findViewById<RocketView>(R.id.rocket_view)
                // Handed to RocketEndListener below. The isFinishing check skips saving,
                // broadcasting and navigating when the activity is already closing, for example
                // after the home button.
                val doRocketEnd = {
                    if (!isFinishing) {
                        val stamp = System.currentTimeMillis()
                        PreferenceStore.getInstance(ScanPrefs.PREFS_NAME)
                            .putLong(ScanPrefs.KEY_SCAN_TIME, stamp)
                        val processCount = ProcessCounter.getCount()
                        PreferenceStore.getInstance(ScanPrefs.PREFS_NAME)
                            .putInt(ScanPrefs.KEY_SCAN_COUNT, processCount)

                        // Reports the post-boost usage percentage, recomputed with the same
                        // formula as newUsage, plus a fixed 600000L extra. setPackage limits
                        // delivery to receivers in this app.
                        val levelIntent = Intent(StringHelper.decode(""))
                        levelIntent.putExtra(
                            StringHelper.decode(""),
                            ((usageMemory - reduceMem) * 100 / totalMemory).toInt()
                        )
                        levelIntent.putExtra(StringHelper.decode(""), 600000L)
                        levelIntent.setPackage(packageName)
                        sendBroadcast(levelIntent)

                        val title = getString(R.string.phone_boost_title)
                        val desc = getString(R.string.phone_boost_result_content_desc)
                        val doneParam = DonePageUtils.DoneParam()
                        doneParam.title = title
                        doneParam.description = desc
                        // The done page receives reduceMem, which is either the real cache total
                        // or the random estimate.
                        doneParam.size = reduceMem

                        DonePageUtils.startPreActivity(this, doneParam, StringHelper.decode(""))
                        // Finishing after starting the done page removes this screen from the back
                        // stack.
                        finish()
                        EventLogger.logEvent(
                            StringHelper.decode(""),
                            StringHelper.decode(""),
                            ((System.currentTimeMillis() - startScanTime).formatTime())
                        )
                    }
                }

                rocketView.isVisible = true
                val rocketAnimators = AnimatorSet()
                rocketView.animatorSet = rocketAnimators
                val linearInterpolator = LinearInterpolator()
                // Rocket phases share one timeline through start delays: rise 0–440 ms, drop
                // 440–920, bounce up 920–1160, settle 1160–1800, launch 1800–3370 and trail
                // progress 3370–3720. Each value range is given in dp converted to pixels.
                val toTop = ValueAnimator.ofFloat(350.dp.toFloat(), 50.dp.toFloat()).apply {
                    interpolator = linearInterpolator
                    duration = 440
                    addUpdateListener { RocketView.animateHoverOffset(rocketView, it) }
                }
                val toBottom = ValueAnimator.ofFloat(50.dp.toFloat(), 100.dp.toFloat()).apply {
                    startDelay = 440
                    interpolator = linearInterpolator
                    duration = 480
                    addUpdateListener { RocketView.animateFallOffset(rocketView, it) }
                }
                val downUp = ValueAnimator.ofFloat(100.dp.toFloat(), 70.dp.toFloat()).apply {
                    startDelay = 920
                    interpolator = linearInterpolator
                    duration = 240
                    addUpdateListener { RocketView.animateShakeOffset(rocketView, it) }
                }
                val upBottom = ValueAnimator.ofFloat(70.dp.toFloat(), 50.dp.toFloat()).apply {
                    startDelay = 1160
                    interpolator = linearInterpolator
                    duration = 640
                    addUpdateListener { RocketView.animateResetOffset(rocketView, it) }
                }
                val launchOffset = ValueAnimator.ofFloat(50.dp.toFloat(), 100.dp.toFloat()).apply {
                    startDelay = 1800
                    interpolator = linearInterpolator
                    duration = 1570
                    addUpdateListener { RocketView.animateLaunchOffset(rocketView, it) }
                }
                val trailProgress = ValueAnimator.ofFloat(0F, 1F).apply {
                    startDelay = 3370
                    interpolator = linearInterpolator
                    duration = 350
                    addUpdateListener { RocketView.updateProgress(rocketView, it) }
                }
                // repeatCount 5 plays the 0→1→0→1 flicker six times, 6 × 320 = 1920 ms, running
                // from 560 to 2480 ms.
                val fireScale = ValueAnimator.ofFloat(0F, 1F, 0F, 1F).apply {
                    startDelay = 560
                    interpolator = linearInterpolator
                    duration = 320
                    repeatCount = 5
                    addUpdateListener { RocketView.updateFireScale(rocketView, it) }
                }
                // The listener is on the set, not on a child. A playTogether set ends when its
                // last child ends, here trailProgress at 3720 ms.
                rocketAnimators.addListener(RocketEndListener(doRocketEnd))
                rocketAnimators.playTogether(
                    toTop,
                    toBottom,
                    downUp,
                    upBottom,
                    launchOffset,
                    trailProgress,
                    fireScale
                )
                rocketAnimators.start()

                val bubbleView = findViewById<BubbleDownView>(R.id.bubble_view)
                // Spread the bubbles over the view and stagger their start times
                for (index in 0 until bubbleView.bubbleCount) {
                    val bubble = bubbleView.bubbles[index]
                    bubble.direction = -1
                    // Each bubble's x lands a quarter to half a width right of the previous one,
                    // wrapped into [radius, width - radius). For example, width 1000, radius 10,
                    // lastX 900 and random 0.5 give (125 + 900 + 250) % 980 + 10 = 305.
                    bubble.x = (bubbleView.random.nextFloat() * bubbleView.viewWidth / 4 +
                            (bubbleView.lastX + bubbleView.viewWidth / 4)) %
                            (bubbleView.viewWidth - bubble.radius * 2) + bubble.radius
                    bubbleView.lastX = bubble.x
                    // startY falls in [height, 2 × height), below the visible area. y takes a
                    // separate draw in [0, height), and both step from the same lastY.
                    bubble.startY = (bubbleView.random.nextFloat() * bubbleView.viewHeight / 4 +
                            (bubbleView.lastY + bubbleView.viewHeight / 4)) %
                            bubbleView.viewHeight + bubbleView.viewHeight
                    bubble.y = (bubbleView.random.nextFloat() * bubbleView.viewHeight / 4 +
                            (bubbleView.lastY + bubbleView.viewHeight / 4)) %
                            bubbleView.viewHeight
                    bubbleView.lastY = bubble.y
                    // Delays spread over 0–3000 ms and are read by the animator loop below.
                    bubble.delay = (bubbleView.random.nextFloat() * 3000).toLong()
                }
                val bubbleAnimators = ArrayList<Animator>()
                for (bubble in bubbleView.bubbles) {
                    bubbleAnimators.add(ValueAnimator.ofFloat(0F, 1F).apply {
                        // Each bubble runs 4400–6400 ms after its delay, so the bubble set can
                        // last up to 9400 ms in total.
                        duration = (bubbleView.random.nextFloat() * 2000 + 4400).toLong()
                        startDelay = bubble.delay
                        interpolator = LinearInterpolator()
                        addUpdateListener { BubbleDownView.updateBubble(bubble, bubbleView, it) }
                    })
                }
                val bubbleSet = AnimatorSet()
                bubbleView.animatorSet = bubbleSet
                bubbleSet.playTogether(bubbleAnimators)
                bubbleSet.start()

                val lineDownView = findViewById<LineDownView>(R.id.line_down_view)
                // Place each line in one of the view's horizontal fifths and stagger the start by groups of four
                for (index in 0 until lineDownView.lineCount) {
                    val line = lineDownView.lines[index]
                    // maxAlpha falls in 100..126 after truncation.
                    line.maxAlpha = (lineDownView.random.nextFloat() * 27 + 100).toInt()
                    line.x = (lineDownView.random.nextFloat() * lineDownView.viewWidth / 6 +
                            (lineDownView.lastX + lineDownView.viewWidth / 6)) %
                            (lineDownView.viewWidth - line.x * 2) + line.x
                    lineDownView.lastX = line.x
                    // baseY starts between -150dp and 0, at or above the top edge.
                    line.baseY = lineDownView.random.nextFloat() * (-150).dp
                    // Branches 0, 1, 2 and 3 use the first, second, fourth and fifth fifths. For
                    // example, width 1000 and index 6 (6 % 4 = 2) give an x between 600 and 800.
                    when (index % 4) {
                        0 -> {
                            val part = lineDownView.viewWidth / 5.0F
                            line.x = lineDownView.random.nextFloat() * part
                        }
                        1 -> {
                            val part = lineDownView.viewWidth / 5.0F
                            line.x = lineDownView.random.nextFloat() * part + part
                        }
                        2 -> {
                            line.x = lineDownView.random.nextFloat() * (lineDownView.viewWidth / 5.0F) +
                                    lineDownView.viewWidth * 3 / 5.0F
                        }
                        3 -> {
                            line.x = lineDownView.random.nextFloat() * (lineDownView.viewWidth / 5.0F) +
                                    lineDownView.viewWidth * 4 / 5.0F
                        }
                    }
                    // Groups of four get widening windows: indices 0–3 start within 750 ms, 4–7
                    // within 750–1500, 8–11 within 750–2250, and so on. An index of 20 or more
                    // keeps its existing delay.
                    when (index) {
                        in 0 until 4 -> line.delay = (lineDownView.random.nextFloat() * 750).toLong()
                        in 4 until 8 -> line.delay = 750L + (lineDownView.random.nextFloat() * 750).toLong()
                        in 8 until 12 -> line.delay = 750L + (lineDownView.random.nextFloat() * 1500).toLong()
                        in 12 until 16 -> line.delay = 750L + (lineDownView.random.nextFloat() * 2250).toLong()
                        in 16 until 20 -> line.delay = 750L + (lineDownView.random.nextFloat() * 3000).toLong()
                    }
                }
                val lineAnimators = ArrayList<Animator>()
                for (line in lineDownView.lines) {
                    // Each line sweeps from 0 to the view's height in pixels over 800 ms, with
                    // LineStartListener and LineEndListener built around the same line.
                    lineAnimators.add(ValueAnimator.ofInt(0, lineDownView.height).apply {
                        duration = 800
                        startDelay = line.delay
                        interpolator = LinearInterpolator()
                        addListener(LineStartListener(line))
                        addListener(LineEndListener(line))
                        addUpdateListener { LineDownView.updateLine(line, lineDownView, it) }
                    })
                }
                val lineSet = AnimatorSet()
                lineDownView.animatorSet = lineSet
                lineSet.playTogether(lineAnimators)
                lineSet.start()

                // Only as many slots as icons collected are animated; with fewer than four, the
                // remaining icon and star views are not touched here.
                repeat(scanIcons.size) {
                    when (it) {
                        // Slot delays of 0, 670, 1000 and 330 ms make the icons appear in the
                        // order 1, 4, 2, 3. Each star starts near the end of its icon; for
                        // example, icon 1 has shrunk away by 1750 ms and star 1 pops at 1700.
                        0 -> {
                            val iconView = findViewById<AppCompatImageView>(R.id.icon_view_1)
                            val starView = findViewById<AppCompatImageView>(R.id.star_view_1)
                            addIconAnimations(
                                iconView,
                                scanIcons[0],
                                0,
                                -rootView.height * 0.75f,
                                animators
                            )
                            addStarAnimations(starView, 1700, animators)
                        }

                        1 -> {
                            val iconView = findViewById<AppCompatImageView>(R.id.icon_view_2)
                            val starView = findViewById<AppCompatImageView>(R.id.star_view_2)
                            addIconAnimations(
                                iconView,
                                scanIcons[1],
                                670,
                                -rootView.height * 0.5f,
                                animators
                            )
                            addStarAnimations(starView, 2150, animators)
                        }

                        2 -> {
                            val iconView = findViewById<AppCompatImageView>(R.id.icon_view_3)
                            val starView = findViewById<AppCompatImageView>(R.id.star_view_3)
                            addIconAnimations(
                                iconView,
                                scanIcons[2],
                                1000,
                                -rootView.height * 0.6f,
                                animators
                            )
                            addStarAnimations(starView, 2550, animators)
                        }

                        3 -> {
                            val iconView = findViewById<AppCompatImageView>(R.id.icon_view_4)
                            val starView = findViewById<AppCompatImageView>(R.id.star_view_4)
                            addIconAnimations(
                                iconView,
                                scanIcons[3],
                                330,
                                -rootView.height * 0.9f,
                                animators
                            )
                            addStarAnimations(starView, 2100, animators)
                        }
                    }
                }

                val descLayout = findViewById<ViewGroup>(R.id.desc_layout)
                // The description pops in over the first 500 ms, growing from 0.8 and rising from
                // 30dp below. At 3370 ms, alongside the rocket trail, it shrinks, fades and drops
                // by 30% of the root height over 250 ms.
                animators.add(ValueAnimator.ofFloat(0.8F, 1F).apply {
                    duration = 500
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            descLayout.isVisible = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    addUpdateListener {
                        descLayout.scaleX = it.animatedValue as Float
                        descLayout.scaleY = it.animatedValue as Float
                        descLayout.translationY = (1 - it.animatedFraction) * 30.dp
                    }
                })
                animators.add(ValueAnimator.ofFloat(1F, 0F).apply {
                    startDelay = 3370
                    duration = 250
                    addUpdateListener {
                        descLayout.scaleX = it.animatedValue as Float
                        descLayout.scaleY = it.animatedValue as Float
                        descLayout.alpha = it.animatedValue as Float
                        descLayout.translationY = it.animatedFraction * (rootView.height * 0.3F)
                    }
                })

                // At 500 ms the label switches from the freed difference to the starting usage,
                // ready for the count below.
                rootView.postDelayed({ numberLabel.text = oldUsage.toString() }, 500)

                // Counts integer percentages from oldUsage down to newUsage between 900 and 3000
                // ms. Its start also replaces desc_label's text.
                animators.add(ValueAnimator.ofInt(oldUsage, newUsage).apply {
                    startDelay = 900
                    duration = 2100
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            findViewById<TextView>(R.id.desc_label).text =
                                StringHelper.decode("")
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    addUpdateListener {
                        numberLabel.text = (it.animatedValue as Int).toString()
                    }
                })

                // The Lottie clip stays hidden until 450 ms; at 3250 ms it slides down by its own
                // height and fades out over 230 ms.
                lottieView.postDelayed({
                    lottieView.isVisible = true
                    lottieView.playAnimation()
                }, 450)
                // lottieView.height is read once here, when the animator is built.
                animators.add(ValueAnimator.ofFloat(0F, lottieView.height.toFloat()).apply {
                    startDelay = 3250
                    duration = 230
                    addUpdateListener {
                        lottieView.translationY = it.animatedValue as Float
                        lottieView.alpha = 1 - it.animatedFraction
                    }
                })
                val iconAnimators = AnimatorSet()
                // Storing the set lets onStop cancel it. Everything in animators shares time zero,
                // so their start delays are absolute.
                animatorSet = iconAnimators
                iconAnimators.playTogether(animators)
                iconAnimators.start()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's home item finishes the activity; super still receives the item either
        // way.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Cancels only the set in animatorSet and the Lottie clip; the sets held by the rocket,
        // bubble, line and background views are not cancelled here.
        animatorSet?.cancel()
        lottieView.cancelAnimation()
    }
}
