/*
 * Plays a timed cleaning animation while junk from an earlier scan is removed on a background
 * thread, then opens the result page. onCreate shows the stored junk size and calls startCleaning
 * once the needed permission is held or granted. startCleaning hands runCleanTask to the disk
 * executor. runCleanTask collects app icons, posts startScanAnimations to the UI thread, clears
 * package caches, deletes files and records a clean stamp. startScanAnimations starts the view
 * animations and one master set whose text fade ends at 4000 ms and opens the done page, so the
 * page follows the animation timing, not the end of the cleanup.
 */
package com.oh.app.cleanmastermodules.junkclean

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import common.app.modules.core.Circle1Listener
import common.app.modules.core.Circle2Listener
import common.app.modules.core.Circle3Listener
import common.app.modules.core.Circle4Listener
import common.app.modules.core.Circle5Listener
import common.app.modules.core.Circle6Listener
import common.app.modules.core.Circle7Listener
import common.app.modules.core.CleanStats
import common.app.modules.core.CubicBezierEvaluator
import common.app.modules.core.FanShowListener
import common.app.modules.core.FanCoverListener
import common.app.modules.core.FileDeleter
import common.app.modules.core.FileSizeFormatter
import common.app.modules.core.HexagonShowListener
import common.app.modules.core.HexagonCloseListener
import common.app.modules.core.JunkDataHolder
import common.app.modules.core.AppExecutors
import common.app.modules.core.EventLogger
import common.app.modules.core.MenuItemHelper
import common.app.modules.core.PreferenceStore
import common.app.modules.core.QuadraticBezierEvaluator
import common.app.modules.core.ScanResult
import common.app.modules.core.StatusBarHelper
import common.app.modules.core.StringDecoder
import common.app.modules.core.dp
import common.app.modules.core.dpToPx
import common.app.modules.core.toIntentString

import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.junkclean.view.CircleView
import com.oh.app.cleanmastermodules.junkclean.view.FanScanView
import com.oh.app.cleanmastermodules.junkclean.view.JunkScanBackgroundView
import com.oh.app.cleanmastermodules.junkclean.view.TwoHexagonBorderView
import com.oh.app.packagemanager.OptPackageManager
import com.oh.clean.api.AppInternalTask
import com.oh.clean.api.TaskHelper
import com.oh.framework.app.base.BaseAppCompatActivity

import java.io.File

import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * Views are kept in lateinit fields assigned in onCreate, so every helper that touches sizeText,
 * unitText, cleaningText or rootView must run after setContentView.
 */
class JunkCleanAutoCleanActivity : BaseAppCompatActivity() {

    val tag: String = JunkCleanAutoCleanActivity::class.java.simpleName

    lateinit var rootView: ViewGroup
    lateinit var sizeText: TextView
    lateinit var unitText: TextView
    lateinit var cleaningText: TextView

    /**
     * Master set built by startScanAnimations and held so onStop can cancel it; it stays null
     * until the icons are loaded and the posted start has run.
     */
    var scanAnimatorSet: AnimatorSet? = null
    /**
     * Shared by all seven circle animators; with the largest start delay of 1000 ms, the last
     * circle finishes at 2040 ms.
     */
    val animationDuration = 1040L
    /**
     * Shared by the circle animators, so circles speed up as they travel.
     */
    val accelerateInterpolator = AccelerateInterpolator()
    /**
     * Shared by every icon animator from createIconAnimator, so icons move at an even pace.
     */
    val linearInterpolator = LinearInterpolator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launch extras are read here only for event logging; a missing extra is replaced by a
        // default, so the comparisons below never see null.
        val fromAction = intent.getStringExtra(StringDecoder.decode("")) ?: ""
        if (fromAction == StringDecoder.decode("")) {
            val channelType = intent.getStringExtra(StringDecoder.decode("")) ?: StringDecoder.decode("")
            val tagAction = intent.getStringExtra(StringDecoder.decode("")) ?: ""
            // Both branches log the same shape of event with the device brand and channelType,
            // differing only in the decoded literals; any other tag logs nothing here.
            when (tagAction) {
                StringDecoder.decode("") -> {
                    EventLogger.logEvent(
                        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                        StringDecoder.decode(""), Build.BRAND, StringDecoder.decode(""), channelType
                    )
                }
                StringDecoder.decode("") -> {
                    EventLogger.logEvent(
                        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                        StringDecoder.decode(""), Build.BRAND, StringDecoder.decode(""), channelType
                    )
                }
            }
        }
        setContentView(R.layout.activity_junk_clean_auto_clean)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        rootView = findViewById(R.id.root_view)
        with(StatusBarHelper.from(this)) {
            setTranslucent()
            applyInsets()
        }
        // The status bar is made translucent above, so the root is padded by the status bar height
        // to keep content below it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        sizeText = findViewById(R.id.size_text)
        unitText = findViewById(R.id.unit_text)
        cleaningText = findViewById(R.id.cleaning_text)
        val preferences = PreferenceStore.store.getPreferences(JunkDataHolder.PREFS_NAME)
        val junkSize = preferences.getLong(JunkDataHolder.KEY_JUNK_SIZE, 0L)
        // The formatted size is split on a space and both pieces are used, so formatSize must
        // return a number and a unit; a result such as "12.5 MB" gives sizeText "12.5" and
        // unitText "MB".
        val list = FileSizeFormatter.formatSize(junkSize, true).split(" ")
        sizeText.text = list[0]
        unitText.text = list[1]

        // Cleaning starts only once this permission is held: at once if already granted, otherwise
        // on API 23+ after the request result arrives in onRequestPermissionsResult with request
        // code 0.
        val permissionState =
            ContextCompat.checkSelfPermission(this, StringDecoder.decode(""))
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            startCleaning()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(StringDecoder.decode("")),
                0
            )
        }
        // Logged on every creation, whatever the permission outcome, with the launching intent
        // rendered as a string.
        EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), intent.toIntentString())

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the activity; other items go to the superclass.
        if (MenuItemHelper.getItemId("", item) == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Walks the results alongside the permissions and calls startCleaning for each matching
        // granted entry; a denial leaves the screen showing the size with no animation or cleanup.
        for ((index, permission) in permissions.withIndex()) {
            if (StringDecoder.decode("") == permission && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                startCleaning()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the master set when the activity leaves the screen.
        scanAnimatorSet?.cancel()
    }

    /**
     * Reads the junk size again instead of reusing the one from onCreate. The cleanup runs off the
     * main thread because it loads icons, clears caches and deletes files.
     */
    fun startCleaning() {
        val preferences = PreferenceStore.store.getPreferences(JunkDataHolder.PREFS_NAME)
        val junkSize = preferences.getLong(JunkDataHolder.KEY_JUNK_SIZE, 0L)
        // runCleanTask posts startScanAnimations back to the UI thread, so the animations begin
        // only after the icons are loaded.
        AppExecutors.diskIO.execute { runCleanTask(junkSize) }
        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    /**
     * Builds and starts every animation of the screen. Each view's own set is stored on that
     * view's animatorSet field. The size count, text fade, circles and icons go into one list
     * played together as scanAnimatorSet. Every set starts immediately, so all delays count from
     * the moment this runs.
     */
    private fun startScanAnimations(iconSet: HashSet<Drawable>, junkSize: Long) {
        val hexagonBorderView = findViewById<TwoHexagonBorderView>(R.id.two_hexagon_border_view)
        hexagonBorderView.run {
            val hexagonInterpolator = LinearInterpolator()
            // The hexagon's fade-in, rotation and shrinking radius run together in one set; the
            // trailing numbers of each createAnimator call carry its timing.
            val alphaIn = MenuItemHelper.createAnimator(
                floatArrayOf(0f, 0.8f),
                hexagonInterpolator,
                130L,
                220L
            ).apply {
                addListener(HexagonShowListener(this@run))
                addUpdateListener { TwoHexagonBorderView.applyAlphaUpdate(this@run, it) }
            }

            val rotation =
                MenuItemHelper.createAnimator(floatArrayOf(0f, 1f), hexagonInterpolator, 130L, 3110L)
                    .apply {
                        addUpdateListener { TwoHexagonBorderView.applyRotationUpdate(this@run, it) }
                    }

            // The radius goes from 180 dp down to 0, with HexagonCloseListener attached to this
            // animator.
            val radiusAnimator = MenuItemHelper.createAnimator(
                floatArrayOf(180.dp().toFloat(), 0f),
                hexagonInterpolator,
                3760,
                240
            )
                .apply {
                    addListener(HexagonCloseListener(this@run))
                    addUpdateListener { TwoHexagonBorderView.applyRadiusUpdate(this@run, it) }
                }
            animatorSet =
                AnimatorSet().apply { playTogether(alphaIn, rotation, radiusAnimator); start() }
        }

        val fanScanView = findViewById<FanScanView>(R.id.fan_view)
        fanScanView.run {
            val fanInterpolator = LinearInterpolator()
            // The fan fades and scales in over 200 ms while rotating at constant speed for 3000
            // ms; the cover fade, cover scale and final shrink take later timings through
            // createAnimator.
            val alpha = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 200L
                addListener(FanShowListener(this@run))
                addUpdateListener { FanScanView.updateScaleAndAlpha(this@run, it) }
            }
            val rotation = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = fanInterpolator
                duration = 3000L
                addUpdateListener { FanScanView.updateRotation(this@run, it) }
            }
            val coverAlpha = MenuItemHelper.createAnimator(
                floatArrayOf(0f, 1f),
                fanInterpolator,
                3190,
                310
            )
                .apply {
                    addListener(FanCoverListener(this@run))
                    addUpdateListener { FanScanView.updateCoverAlpha(this@run, it) }
                }
            val scale = MenuItemHelper.createAnimator(floatArrayOf(1f, 0f), fanInterpolator, 3480, 440)
                    .apply { addUpdateListener { FanScanView.updateCoverScale(this@run, it) } }

            val endAnimator = MenuItemHelper.createAnimator(floatArrayOf(1f, 0f), fanInterpolator, 3840, 120)
                    .apply { addUpdateListener { FanScanView.applyScaleAndAlpha(this@run, it) } }

            animatorSet =
                AnimatorSet().apply {
                    playTogether(alpha, rotation, coverAlpha, scale, endAnimator)
                    start()
                }
        }

        val junkScanBackgroundView =
            findViewById<JunkScanBackgroundView>(R.id.junk_scan_background_view)
        junkScanBackgroundView.run {
            // Passing this lambda lets the background view's helpers recolor rootView, so the
            // whole screen changes color, not just that view.
            val action = { color: Int -> rootView.setBackgroundColor(color) }
            val backgroundInterpolator = LinearInterpolator()
            // Holds the mid-garbage and no-garbage colors in that order for both color steps.
            val colors = intArrayOf(midGarbageColor, noGarbageColor)
            val toMidGarbage = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 280L
                interpolator = backgroundInterpolator
                addUpdateListener {
                    JunkScanBackgroundView.animateToMidGarbage(colors, this@run, action, it)
                }
            }
            val toNoGarbage = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 280L
                interpolator = backgroundInterpolator
                addUpdateListener {
                    JunkScanBackgroundView.animateToNoGarbage(colors, this@run, action, it)
                }
            }
            // After a 960 ms delay the two 280 ms steps play back to back: 960–1240 ms toward the
            // mid color, then 1240–1520 ms toward the no-garbage color.
            animatorSet = AnimatorSet().apply {
                startDelay = 960
                playSequentially(toMidGarbage, toNoGarbage)
                start()
            }
        }

        val animators = mutableListOf<Animator>()

        // Counts the shown size down from full to zero over 3000 ms; animatedValue is the share
        // still shown.
        val sizeAnimator = ValueAnimator.ofFloat(1f, 0f)
            .apply { duration = 3000L }

        // Large numbers count down on the number alone, small ones re-format size and unit
        val cleanSizeStr = FileSizeFormatter.formatSize(junkSize, true).split(" ")
        // The choice rests on the formatted number. "250 MB" gives 250 > 100, so
        // showCleanSizeCount scales only the number. A figure such as 45.3 goes to
        // updateCleanSizeCounter, which re-formats the scaled byte count so the unit can change as
        // it shrinks.
        if (cleanSizeStr[0].toFloat() > 100f) {
            sizeAnimator.addUpdateListener { showCleanSizeCount(cleanSizeStr, it) }
        } else {
            sizeAnimator.addUpdateListener { updateCleanSizeCounter(junkSize, it) }
        }

        // Fades all three texts from 1 to 0 between 3920 and 4000 ms; its end opens the result
        // page.
        val alphaAnimator = ValueAnimator.ofFloat(1f, 0f)
            .apply {
                startDelay = 3920L
                duration = 80L
                addUpdateListener { fadeOutTexts(it) }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // The isFinishing guard keeps the result page from opening after the
                        // activity has already been closed, for example by the toolbar up arrow.
                        if (!isFinishing) {
                            // The done page gets the junk clean title and the size read in
                            // startCleaning.
                            val doneParam = DonePageUtils.DoneParam().apply {
                                setTitle(getString(R.string.junk_clean_main_toolbar_title))
                            }
                            val fromEntrance = getString(R.string.junk_clean_result_has_clean_junk)
                            MenuItemHelper.openDonePage("", fromEntrance, doneParam, fromEntrance)
                            doneParam.size = junkSize
                            DonePageUtils.startDonePage(
                                this@JunkCleanAutoCleanActivity,
                                doneParam,
                                StringDecoder.decode("")
                            )
                            // Finishing after starting the done page removes this screen from the
                            // back stack, so Back does not return to it.
                            finish()
                            EventLogger.logEvent(StringDecoder.decode(""), null)
                        }
                    }
                })
            }

        animators.add(sizeAnimator)
        animators.add(alphaAnimator)

        val circle1 = findViewById<CircleView>(R.id.circle_view_1)
        circle1.run {

            // Each circle starts visible but transparent; its update listener sets position, scale
            // and alpha from the first frame.
            alpha = 0f
            visibility = View.VISIBLE

            // Circle 1 moves from its layout position to 161 dp right and 97 dp up; the evaluator
            // is built from a point 48 dp right and 70 dp up.
            val startPoint = PointF(x + 48.dp(), y - 70.dp())
            val evaluator = QuadraticBezierEvaluator(startPoint)
            val animator =
                ObjectAnimator.ofObject(
                    evaluator, PointF(x, y), PointF(
                        x + 161.dp(), y - 97.dp()
                    )
                ).apply {
                    duration = animationDuration
                    interpolator = accelerateInterpolator
                }
            // FloatRef and ObjectRef are mutable holders captured by the listener lambda; they
            // carry the latest scale and point between frames.
            val scale = FloatRef()
            val currentPoint = ObjectRef<PointF>()
            animator.addUpdateListener {
                moveCircleAlongPathOne(currentPoint, circle1, scale, it)
            }

            animator.addListener(Circle1Listener(circle1))

            animators.add(animator)
        }

        val circle2 = findViewById<CircleView>(R.id.circle_view_2)
        circle2.run {
            alpha = 0f
            visibility = View.VISIBLE

            // Circle 2 ends 130 dp left and 55 dp down, and both extra points go to the evaluator.
            val p0 = PointF(x - 70.dp(), y + 10.dp())
            val p1 = PointF(x - 90.dp(), y + 30.dp())
            val evaluator = CubicBezierEvaluator(p0, p1)
            val animator =
                ObjectAnimator.ofObject(evaluator, PointF(x, y), PointF(x - 130.dp(), y + 55.dp()))
                    .apply {
                        duration = animationDuration
                        interpolator = accelerateInterpolator
                    }
            val scale = FloatRef()
            val currentPoint = ObjectRef<PointF>()
            animator.addUpdateListener {
                moveCircleAlongPathTwo(currentPoint, circle2, scale, it)
            }
            animator.addListener(Circle2Listener(circle2))
            animators.add(animator)
        }

        val circle3 = findViewById<CircleView>(R.id.circle_view_3)
        circle3.run {
            alpha = 0f
            visibility = View.VISIBLE

            // Circle 3 starts 240 ms in and ends 115 dp right and 60 dp down.
            val p0 = PointF(x + 30.dp(), y + 30.dp())
            val p1 = PointF(x + 120.dp(), y + 30.dp())
            val evaluator = CubicBezierEvaluator(p0, p1)
            val animator =
                ObjectAnimator.ofObject(evaluator, PointF(x, y), PointF(x + 115.dp(), y + 60.dp()))
                    .apply {
                        duration = animationDuration
                        startDelay = 240
                        interpolator = accelerateInterpolator
                    }
            val scale = FloatRef()
            val currentPoint = ObjectRef<PointF>()
            animator.addUpdateListener {
                moveCircleAlongPathThree(currentPoint, circle3, scale, it)
            }
            animator.addListener(Circle3Listener(circle3))
            animators.add(animator)
        }

        val circle4 = findViewById<CircleView>(R.id.circle_view_4)
        circle4.run {
            alpha = 0f
            visibility = View.VISIBLE

            // Circles 4 to 7 animate a plain 0..1 value and move by translation, so their offsets
            // add to the layout position instead of replacing x and y. Circles 4 and 5 start at
            // 560 ms, circles 6 and 7 at 1000 ms.
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animationDuration
                startDelay = 560
                interpolator = accelerateInterpolator
            }
            val scale = FloatRef()
            animator.addUpdateListener { applyCircleFrame4(circle4, scale, it) }
            animator.addListener(Circle4Listener(circle4))
            animators.add(animator)
        }

        val circle5 = findViewById<CircleView>(R.id.circle_view_5)
        circle5.run {
            alpha = 0f
            visibility = View.VISIBLE

            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animationDuration
                startDelay = 560
                interpolator = accelerateInterpolator
            }
            val scale = FloatRef()
            animator.addUpdateListener { applyCircleFrame5(circle5, scale, it) }
            animator.addListener(Circle5Listener(circle5))
            animators.add(animator)
        }

        val circle6 = findViewById<CircleView>(R.id.circle_view_6)
        circle6.run {
            alpha = 0f
            visibility = View.VISIBLE

            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animationDuration
                startDelay = 1000
                interpolator = accelerateInterpolator
            }
            val scale = FloatRef()
            animator.addUpdateListener { applyCircleFrame6(circle6, scale, it) }
            animator.addListener(Circle6Listener(circle6))
            animators.add(animator)
        }

        val circle7 = findViewById<CircleView>(R.id.circle_view_7)
        circle7.run {
            alpha = 0f
            visibility = View.VISIBLE

            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animationDuration
                startDelay = 1000
                interpolator = accelerateInterpolator
            }
            val scale = FloatRef()
            animator.addUpdateListener { applyCircleFrame7(circle7, scale, it) }
            animator.addListener(Circle7Listener(circle7))
            animators.add(animator)
        }

        val iconImages = arrayOf<ImageView>(
            findViewById(R.id.icon_image_0),
            findViewById(R.id.icon_image_1),
            findViewById(R.id.icon_image_2),
            findViewById(R.id.icon_image_3),
            findViewById(R.id.icon_image_4),
            findViewById(R.id.icon_image_5),
            findViewById(R.id.icon_image_6),
            findViewById(R.id.icon_image_7)
        )
        // Only eight icon views exist, so at most eight drawables are shown: 11 icons give 8,
        // while 3 icons fill slots 0 to 2 and leave views 3 to 7 untouched. The source is a
        // HashSet, so its iteration order decides which drawable lands in which slot.
        val actualCount = if (iconSet.size <= 8) iconSet.size else 8
        val icons = iconSet.toTypedArray()

        // The slot index fixes each icon's delay and three points. Delays are 0, 0, 400, 600 and
        // so on up to 1400 ms, and each move lasts 1000 ms, so the last icon ends at 2400 ms.
        for (index in 0 until actualCount) {
            val animator = when (index) {
                0 -> {
                    createIconAnimator(
                        0, iconImages[0],
                        icons[0],
                        PointF(iconImages[0].x + 70.dp(), iconImages[0].y - 260.dp()),
                        PointF(iconImages[0].x - 40.dp(), iconImages[0].y - 20.dp()),
                        PointF(iconImages[0].x - 70.dp(), iconImages[0].y - 210.dp())
                    )
                }
                1 -> {
                    createIconAnimator(
                        0, iconImages[1],
                        icons[1],
                        PointF(iconImages[1].x - 240.dp(), iconImages[1].y + 260.dp()),
                        PointF(iconImages[1].x - 100.dp(), iconImages[1].y - 20.dp()),
                        PointF(iconImages[1].x - 350.dp(), iconImages[1].y + 180.dp())
                    )
                }
                2 -> {
                    createIconAnimator(
                        400, iconImages[2],
                        icons[2],
                        PointF(iconImages[2].x - 300.dp(), iconImages[2].y - 360.dp()),
                        PointF(iconImages[2].x - 40.dp(), iconImages[2].y - 60.dp()),
                        PointF(iconImages[2].x - 350.dp(), iconImages[2].y - 180.dp())
                    )
                }
                3 -> {
                    createIconAnimator(
                        600, iconImages[3],
                        icons[3],
                        PointF(iconImages[3].x + 200.dp(), iconImages[3].y + 300.dp()),
                        PointF(iconImages[3].x + 140.dp(), iconImages[3].y - 60.dp()),
                        PointF(iconImages[3].x + 350.dp(), iconImages[3].y + 180.dp())
                    )
                }
                4 -> {
                    createIconAnimator(
                        800, iconImages[4],
                        icons[4],
                        PointF(iconImages[4].x - 200.dp(), iconImages[4].y - 400.dp()),
                        PointF(iconImages[4].x - 140.dp(), iconImages[4].y),
                        PointF(iconImages[4].x - 90.dp(), iconImages[4].y - 180.dp())
                    )
                }
                5 -> {
                    createIconAnimator(
                        1000, iconImages[5],
                        icons[5],
                        PointF(iconImages[5].x + 200.dp(), iconImages[5].y - 400.dp()),
                        PointF(iconImages[5].x - 40.dp(), iconImages[5].y - 60.dp()),
                        PointF(iconImages[5].x + 50.dp(), iconImages[5].y - 320.dp())
                    )
                }
                6 -> {
                    createIconAnimator(
                        1200, iconImages[6],
                        icons[6],
                        PointF(iconImages[6].x + 100.dp(), iconImages[6].y - 450.dp()),
                        PointF(iconImages[6].x + 200.dp(), iconImages[6].y - 200.dp()),
                        PointF(iconImages[6].x + 200.dp(), iconImages[6].y - 290.dp())
                    )
                }
                7 -> {
                    createIconAnimator(
                        1400, iconImages[7],
                        icons[7],
                        PointF(iconImages[7].x - 300.dp(), iconImages[7].y + 300.dp()),
                        PointF(iconImages[7].x - 150.dp(), iconImages[7].y + 30.dp()),
                        PointF(iconImages[7].x - 370.dp(), iconImages[7].y + 230.dp())
                    )
                }
                else -> {
                    createIconAnimator(
                        0, iconImages[0],
                        icons[0],
                        PointF(iconImages[0].x + 70.dp(), iconImages[0].y - 260.dp()),
                        PointF(iconImages[0].x - 40.dp(), iconImages[0].y - 20.dp()),
                        PointF(iconImages[0].x - 70.dp(), iconImages[0].y - 210.dp())
                    )
                }
            }
            animators.add(animator)
        }

        // Plays the size count, text fade, circles and icons in parallel, with each child keeping
        // its own start delay.
        scanAnimatorSet = AnimatorSet().apply {
            playTogether(animators)
            start()
        }
    }

    /**
     * Makes one icon visible with the given drawable and returns an unstarted animator for the
     * caller's master set. Over 1000 ms after the delay, the value runs from the icon's current
     * position to beginPoint; controlPoint and endPoint go to the evaluator.
     */
    fun createIconAnimator(
        delay: Long, icon: ImageView, drawable: Drawable,
        beginPoint: PointF, controlPoint: PointF, endPoint: PointF
    ): Animator {
        icon.run {
            visibility = View.VISIBLE
            setImageDrawable(drawable)
            val evaluator = CubicBezierEvaluator(controlPoint, endPoint)
            return ObjectAnimator.ofObject(evaluator, PointF(x, y), beginPoint).apply {
                    interpolator = linearInterpolator
                    startDelay = delay
                    duration = 1000L
                    addListener(object : AnimatorListenerAdapter() {

                        override fun onAnimationStart(animation: Animator?) {
                            StringDecoder.decode("")
                            StringDecoder.decode("")
                            // Sets visibility again when the delayed animator actually begins.
                            icon.visibility = View.VISIBLE
                        }
                    })
                    // Every frame moves the icon and sets its alpha and scale.
                    addUpdateListener { animateIconPosition(icon, it) }
                }
        }
    }

    /**
     * Places the circle on the evaluated point each frame. Scale shrinks from 1.0 to 0.3, passing
     * 0.65 halfway, while alpha rises from 0.2 to 0.58.
     */
    private fun moveCircleAlongPathOne(
        currentPoint: ObjectRef<PointF>, circle: CircleView, scale: FloatRef, animator: ValueAnimator
    ) {
        currentPoint.element = animator.animatedValue as PointF
        circle.x = currentPoint.element.x
        circle.y = currentPoint.element.y
        scale.element = ((1 - animator.animatedFraction) * 0.7 + 0.3).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.38f + 0.2f
    }

    /**
     * Same per-frame formulas as moveCircleAlongPathOne, applied to circle 2.
     */
    private fun moveCircleAlongPathTwo(
        currentPoint: ObjectRef<PointF>, circle: CircleView, scale: FloatRef, animator: ValueAnimator
    ) {
        currentPoint.element = animator.animatedValue as PointF
        circle.x = currentPoint.element.x
        circle.y = currentPoint.element.y
        scale.element = ((1 - animator.animatedFraction) * 0.7 + 0.3).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.38f + 0.2f
    }

    /**
     * Same per-frame formulas as moveCircleAlongPathOne, applied to circle 3.
     */
    private fun moveCircleAlongPathThree(
        currentPoint: ObjectRef<PointF>, circle: CircleView, scale: FloatRef, animator: ValueAnimator
    ) {
        currentPoint.element = animator.animatedValue as PointF
        circle.x = currentPoint.element.x
        circle.y = currentPoint.element.y
        scale.element = ((1 - animator.animatedFraction) * 0.7 + 0.3).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.38f + 0.2f
    }

    /**
     * Translation grows linearly with the fraction: at 0.5, circle 4 sits 5 dp left and 22.5 dp
     * up, with scale 0.65 and alpha 0.4.
     */
    private fun applyCircleFrame4(circle: CircleView, scale: FloatRef, animator: ValueAnimator) {
        circle.translationX = animator.animatedFraction * (-10).dp()
        circle.translationY = animator.animatedFraction * (-45).dp()
        scale.element = ((1 - animator.animatedFraction) * 0.7 + 0.3).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.8f
    }

    /**
     * Circle 5 ends 24 dp left and 67 dp up; its scale and alpha follow circle 4.
     */
    private fun applyCircleFrame5(circle: CircleView, scale: FloatRef, animator: ValueAnimator) {
        circle.translationX = animator.animatedFraction * (-24).dp()
        circle.translationY = animator.animatedFraction * (-67).dp()
        scale.element = ((1 - animator.animatedFraction) * 0.7 + 0.3).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.8f
    }

    /**
     * Circle 6 is the only one of circles 4 to 7 that moves right; its fractional 63.7 dp offset
     * goes through dpToPx instead of dp().
     */
    private fun applyCircleFrame6(circle: CircleView, scale: FloatRef, animator: ValueAnimator) {
        circle.translationX = animator.animatedFraction * 63.7f.dpToPx()
        circle.translationY = animator.animatedFraction * (-36).dp()
        scale.element = ((1 - animator.animatedFraction) * 0.7 + 0.3).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.8f
    }

    /**
     * Circle 7 shrinks less, from 1.0 to 0.4 (0.7 halfway), while moving 54 dp left and 54 dp up.
     */
    private fun applyCircleFrame7(circle: CircleView, scale: FloatRef, animator: ValueAnimator) {
        circle.translationX = animator.animatedFraction * (-54).dp()
        circle.translationY = animator.animatedFraction * (-54).dp()
        scale.element = ((1 - animator.animatedFraction) * 0.6 + 0.4).toFloat()
        circle.scaleX = scale.element
        circle.scaleY = scale.element
        circle.alpha = animator.animatedFraction * 0.8f
    }

    /**
     * Worked values of the factor: 0.5 at fraction 0.1, 1 at 0.5, 0.5 at 0.875 and 0 at 1.0, so
     * the icon vanishes just as it reaches the end of its path.
     */
    private fun animateIconPosition(icon: ImageView, animator: ValueAnimator) {
        val point = animator.animatedValue as PointF
        icon.x = point.x
        icon.y = point.y
        // Grow in over the first fifth, shrink out over the last quarter
        val factor = if (animator.animatedFraction < 0.2) {
            animator.animatedFraction * 5
        } else if (animator.animatedFraction >= 0.75) {
            1 - (animator.animatedFraction - 0.75f) * 4
        } else {
            1f
        }
        icon.alpha = factor
        icon.scaleX = factor
        icon.scaleY = factor
    }

    /**
     * Keeps the unit fixed and truncates the scaled number: for "250 MB" at value 0.333 the text
     * reads 83 with unit MB.
     */
    private fun showCleanSizeCount(cleanSizeStr: List<String>, animator: ValueAnimator) {
        sizeText.text = ((animator.animatedValue as Float) * cleanSizeStr[0].toFloat()).toInt().toString()
        unitText.text = cleanSizeStr[1]
    }

    /**
     * Scales the raw byte count and formats it anew each frame, so the shown value can drop into a
     * smaller unit; like onCreate, it expects two space-separated pieces.
     */
    private fun updateCleanSizeCounter(junkSize: Long, animator: ValueAnimator) {
        val list = FileSizeFormatter.formatSize(
            ((animator.animatedValue as Float) * junkSize.toFloat()).toLong(),
            true
        ).split(" ")
        sizeText.text = list[0]
        unitText.text = list[1]
    }

    /**
     * All three texts share the same alpha on every frame.
     */
    private fun fadeOutTexts(animator: ValueAnimator) {
        sizeText.alpha = animator.animatedValue as Float
        unitText.alpha = animator.animatedValue as Float
        cleaningText.alpha = animator.animatedValue as Float
    }

    /**
     * Runs on the disk executor and touches views only through rootView.post.
     */
    private fun runCleanTask(junkSize: Long) {
        // Only packages reported by JunkDataHolder that have an entry in the loaded icon map
        // contribute a drawable.
        val iconSet = hashSetOf<Drawable>().apply {
            val drawables = OptPackageManager.loadIcons()
            JunkDataHolder.junkInfos().forEach { appJunkInfo ->
                drawables[appJunkInfo.packageName]?.let { add(it) }
            }
        }
        // post hands the animation start to the UI thread while the cleanup below continues here.
        rootView.post { startScanAnimations(iconSet, junkSize) }

        // Packages whose caches get cleared
        val packageNames = mutableListOf<String>()
        // The ArrayList copies snapshot cacheItems and storageItems before mapping. A package
        // found in several lists appears, and is cleared, more than once.
        packageNames.addAll(ArrayList(ScanResult.cacheItems).map { it.packageName })
        packageNames.addAll(ScanResult.apkItems().map { it.packageName })
        packageNames.addAll(ArrayList(ScanResult.storageItems).map { it.packageName })

        // Files that get deleted
        val paths = mutableListOf<String>()
        paths.addAll(ScanResult.apkItems().map { it.path })
        paths.addAll(ArrayList(ScanResult.residualItems).map { it.path })

        val mainHandler = Handler(Looper.getMainLooper())

        // A cache-clear task runs for each listed package, then one general clean task; with no
        // packages, neither runs.
        if (packageNames.isNotEmpty()) {
            val clearCacheTasks = packageNames.mapIndexed { index, packageName ->
                AppInternalTask.clearCache(packageName)
            }
            clearCacheTasks.forEach { TaskHelper.execute(it) }

            TaskHelper.execute(AppInternalTask.clean())
        }

        // Empty paths are skipped instead of being turned into File objects.
        for (path in paths) {
            if (path.isEmpty())
                continue
            FileDeleter.delete(File(path))
        }

        // The clean stamp is saved only after the cache tasks and file deletions have been called.
        val stamp = CleanStats.currentStamp()
        val preferences = PreferenceStore.store.getPreferences(JunkDataHolder.PREFS_NAME)
        preferences.setInt(JunkDataHolder.KEY_CLEAN_STAMP, stamp)

        // Stores the size read in startCleaning back through JunkDataHolder.
        JunkDataHolder.setJunkSize(junkSize)
    }
}
