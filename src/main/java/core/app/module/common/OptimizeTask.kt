/*
 * Relays the palette callback to OptimizeBottomView.startIconAnimators. runOnUiThread runs the
 * call at once on the UI thread and posts it otherwise, so the callback may come from any thread.
 * The icons, palettes and total pass through as given.
 */
package core.app.module.common

import android.app.Activity
import android.graphics.Bitmap
import com.oh.app.cleanmastermodules.batterysaver.BatterySaverOptimizeActivity
import com.oh.app.cleanmastermodules.batterysaver.view.OptimizeBottomView
import java.util.concurrent.atomic.AtomicReferenceArray

/** Starts the icons' animation on the screen's thread once the icons' colours are there. */
class OptimizeTask(
    private val activity: Activity,
    private val view: OptimizeBottomView,
    private val icons: ArrayList<Bitmap?>,
    private val palettes: AtomicReferenceArray<IntArray>,
    private val total: Int
) : BatterySaverOptimizeActivity.PaletteCallback {

    override fun onPalettesReady() = activity.runOnUiThread { view.startIconAnimators(icons, palettes, total) }
}
