/*
 * Gets one callback for each finished icon and one when all icons have finished. optimized counts
 * the former, so onAllCompleted can add minutes for the apps that had no icon.
 */
package core.app.module.common

import android.app.Activity
import com.oh.app.R
import com.oh.app.cleanmastermodules.batterysaver.view.FormatTimeView
import com.oh.app.cleanmastermodules.batterysaver.view.OptimizeBottomView
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import common.app.module.common.OptimizeRecord
import kotlin.random.Random

/**
 * Adds each optimized app's saved minutes (3 to 5, as the app list estimates them) to [timeView]; when the last icon
 * has gone, the apps beyond the icons shown are added too, the time is recorded and the done page shows it.
 */
class OptimizeAnimatorListener(
    private val timeView: FormatTimeView,
    private val total: Int,
    private val activity: Activity
) : OptimizeBottomView.OptimizeListener {

    private var optimized = 0

    /**
     * Random.nextInt(3) is 0, 1 or 2, so each app adds 3, 4 or 5 minutes.
     */
    private fun savedMinutes() = Random.nextInt(3) + 3

    override fun onIterationCompleted() {
        optimized++
        timeView.minute += savedMinutes()
    }

    override fun onAllCompleted() {
        // With total 10 after 6 icons, this draws 4 more times; when optimized is not below total,
        // nothing is added.
        repeat(total - optimized) { timeView.minute += savedMinutes() }
        // A closing screen still gets the minutes, but no record is saved and no done page opens.
        if (activity.isFinishing) {
            return
        }
        OptimizeRecord.saveTime(System.currentTimeMillis())
        val param = DonePageUtils.DoneParam()
        param.setTitle(activity.getString(R.string.battery_saver_title))
        param.setDescription(activity.getString(R.string.battery_saver_done_desc_title))
        // Minutes to milliseconds: 35 minutes gives 2,100,000.
        param.time = timeView.minute * 60 * 1000L
        DonePageUtils.startPreActivity(activity, param, StringHelper.decode(""))
        activity.finish()
    }
}
