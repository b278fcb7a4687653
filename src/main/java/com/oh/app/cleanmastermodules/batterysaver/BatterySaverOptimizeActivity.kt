/*
 * Plays a battery-optimization animation for the package names passed in the launching intent.
 * onCreate loads icons for at most ten packages, hands them to an IO thread that extracts per-icon
 * colors into a shared AtomicReferenceArray, and posts the animation start. startOptimizeAnimation
 * runs the background and hexagon animators. It starts the bottom view's icon animators at once if
 * colors are ready, otherwise through a one-shot callback fired by whichever comes first: the
 * extractor or a 200 ms fallback. palettesReady and paletteCallback are the state these threads
 * share.
 */
package com.oh.app.cleanmastermodules.batterysaver

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import core.app.module.common.AppExecutors
import core.app.module.common.BitmapUtils
import core.app.module.common.EventLogger
import core.app.module.common.OptimizeAnimatorListener
import core.app.module.common.OptimizeTask
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.batterysaver.view.FormatTimeView
import com.oh.app.cleanmastermodules.batterysaver.view.OptimizeBottomView
import com.oh.app.cleanmastermodules.batterysaver.view.OptimizeHexagonView
import com.oh.framework.app.base.BaseAppCompatActivity
import java.util.concurrent.atomic.AtomicReferenceArray

class BatterySaverOptimizeActivity : BaseAppCompatActivity() {

    companion object {
        val EXTRA_PACKAGE_LIST = StringHelper.decode("")
    }

    private lateinit var rootView: ViewGroup

    /**
     * Wait before starting the icon animators without the extracted palettes.
     */
    private val delayMillis = 200L
    /**
     * Written by the IO thread when extraction ends and read on the main thread; volatile so the
     * write is seen without a lock.
     */
    @Volatile
    private var palettesReady = false
    @Volatile
    private var paletteCallback: PaletteCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_saver_optimize)

        rootView = findViewById(R.id.root_view)
        StatusBarHelper.attachTo(this).apply {
            makeTranslucent()
            applyLightIcons()
        }
        // The status bar is translucent, so the content is pushed down by its height to stay below
        // it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))

        val packageList = intent.getStringArrayListExtra(EXTRA_PACKAGE_LIST)

        // With no packages nothing is animated; only the toolbar has been set up.
        if (packageList == null || packageList.isEmpty()) return

        /**
         * Default colors for every package until its palette is extracted.
         */
        val paletteList = AtomicReferenceArray<IntArray>(packageList.size)
        // There is one entry per package, but only the first ten are ever overwritten, because
        // icons and extraction stop at ten.
        for (i in 0 until paletteList.length()) {
            paletteList.set(i, intArrayOf(Color.WHITE, Color.BLACK, Color.GRAY))
        }

        val iconBitmaps = ArrayList<Bitmap?>()
        // Capping icons at ten also bounds the animation duration below at 21000 ms.
        val upToTenPackages = if (packageList.size > 10) packageList.subList(0, 10) else packageList
        upToTenPackages.forEach {
            try {
                BitmapUtils.drawableToBitmap(packageManager.getApplicationInfo(it, PackageManager.GET_META_DATA).loadIcon(packageManager)).let { iconBitmap ->
                    iconBitmaps.add(iconBitmap)
                }
            } catch (e: Exception) {
                // Adding null keeps icons index-aligned with the palette array, so that slot keeps
                // its default colors.
                iconBitmaps.add(null)
            }
        }

        AppExecutors.ioExecutor.execute {
            extractPalettes(iconBitmaps, paletteList)
        }

        // Posting runs the animation start on the main thread after onCreate returns.
        rootView.post {
            startOptimizeAnimation(iconBitmaps, paletteList, packageList)
        }

    }

    private fun extractPalettes(iconBitmaps: ArrayList<Bitmap?>, paletteList: AtomicReferenceArray<IntArray>) {
        iconBitmaps.forEachIndexed { index, bitmap ->
            try {

                if (bitmap != null) {
                    // Swatches without a color map to white, and an empty result leaves the
                    // default entry in place.
                    val swatches = Palette.Builder(bitmap).maximumColorCount(3).generate().swatches
                    swatches.map {
                        it?.rgb ?: Color.WHITE
                    }.toMutableList().let { palette ->
                        if (palette.isNotEmpty()) {
                            paletteList.set(index, palette.toIntArray())
                        }
                    }
                }

            } catch (e: Exception) {
                // keep the default palette
            }
        }

        // The flag is written before the callback is taken, so if this finds no callback yet, the
        // main thread's second check will see the flag.
        palettesReady = true
        takePaletteCallback()?.onPalettesReady()
    }

    /** The callback, for the one caller that gets it first (the extractor or the fallback). */
    @Synchronized
    private fun takePaletteCallback() = paletteCallback.also { paletteCallback = null }

    interface PaletteCallback {

        fun onPalettesReady()
    }

    private fun startOptimizeAnimation(iconList: ArrayList<Bitmap?>, paletteList: AtomicReferenceArray<IntArray>, packageList: ArrayList<String>) {
        val totalResultsCount = packageList.size

        val optimizeBottomView = findViewById<OptimizeBottomView>(R.id.battery_saver_optimize_bottom_view)

        val backgroundColor = ContextCompat.getColor(this, R.color.primary_red_top)
        val optimizedColor = ContextCompat.getColor(this, R.color.orange)
        val optimizedBottomColor = ContextCompat.getColor(this, R.color.primary_green)

        val argbEvaluator = ArgbEvaluator()

        // 2100 ms per icon
        val backgroundAnimator = ValueAnimator.ofFloat(0f,2f).setDuration(iconList.size * 2100L).apply {
            interpolator = LinearInterpolator()
            addUpdateListener {
                // The value runs 0 to 2 over icon count times 2100 ms. The first half blends
                // backgroundColor to optimizedColor; the second subtracts 1 to blend
                // optimizedColor to optimizedBottomColor. At fraction 0.25, value 0.5 gives the
                // first pair's midpoint; at 0.75, value 1.5 gives the second pair's midpoint.
                val definedColor = when {
                    it.animatedFraction <= 0.5 -> {
                        argbEvaluator.evaluate(it.animatedValue as Float, backgroundColor, optimizedColor) as Int
                    }
                    else -> {
                        argbEvaluator.evaluate((it.animatedValue as Float) - 1, optimizedColor, optimizedBottomColor) as Int
                    }
                }
                rootView.setBackgroundColor(definedColor)
            }
        }

        // Animates a property named by a decoded string on the hexagon view from 0 to 1, over the
        // same duration as the background.
        val radiationAnimator = ObjectAnimator.ofFloat(findViewById<OptimizeHexagonView>(R.id.optimize_hexagon_view), StringHelper.decode(""), 0f, 1f)
                .setDuration(iconList.size * 2100L)

        AnimatorSet().apply {
            playTogether(backgroundAnimator, radiationAnimator)
        }.start()

        val optimizedResultsTextView = findViewById<FormatTimeView>(R.id.battery_saver_optimize_time_view)
        // The listener gets the full package count, not the capped icon count.
        optimizeBottomView.setAnimatorListener(
                OptimizeAnimatorListener(optimizedResultsTextView, totalResultsCount, this)
        )

        if (palettesReady) {
            optimizeBottomView.startIconAnimators(iconList, paletteList, totalResultsCount)
        } else {
            // The callback is stored before palettesReady is rechecked. If extraction finished in
            // between, the extractor may have taken null, so this recheck fires the callback
            // instead.
            paletteCallback = OptimizeTask(this, optimizeBottomView, iconList, paletteList, totalResultsCount)
            if (palettesReady) {
                takePaletteCallback()?.onPalettesReady()
            }
            // After 200 ms the animators start with whatever colors are present, defaults
            // included; takePaletteCallback lets only the first of the three callers start them.
            AppExecutors.ioExecutor.execute {
                Thread.sleep(delayMillis)
                takePaletteCallback()?.onPalettesReady()
            }
        }

        EventLogger.logEvent(StringHelper.decode(""), null)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.itemId.let {
            if (it == android.R.id.home) {
                // Up navigation closes the screen, and the item still goes to super.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
