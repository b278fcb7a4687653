/*
 * Switches the junk screen from scanning to results. It hides the scan views, turns the toolbar
 * and button red, starts the button flash, shrinks the app bar and then collects the junk items.
 */
package core.app.module.common

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.cleanmastermodules.junkclean.JunkCleanAutoRemoveActivity
import com.oh.app.cleanmastermodules.junkclean.view.ScanPoleView

/** When the scan's particles have faded, the junk list screen shows its result, once. */
internal class ScanFinishListener(private val activity: JunkCleanAutoRemoveActivity) : ScanPoleView.OnFinishListener {
    private var finished = false

    override fun onFinished() {
        // The flag makes a repeated onFinished a no-op, and a finishing screen is left untouched.
        if (finished || activity.isFinishing) return
        finished = true
        with(activity) {
            scanPoleView.visibility = View.GONE
            scanTipContainer.visibility = View.GONE
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_red_top))
            bottomButtonLayout.setPositive(true)
            bottomButtonLayout.flashButton.setTextColor(Color.WHITE)
            bottomButtonLayout.flashButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_red_top))
            bottomButtonLayout.flashButton.startFlash()
            bottomButtonLayout.setBackgroundColor(Color.WHITE)
            appBarLayout.layoutParams.height = resources.getDimensionPixelSize(R.dimen.junk_clean_app_bar_height_end)
            // Needed because changing layoutParams.height alone does not re-measure the view.
            appBarLayout.requestLayout()
            // Runs last, once the result layout is in place.
            collectJunkItems()
        }
    }
}
