/*
 * Opens the WeChat special clean through the core CleanConfig.clean.
 */
package core.app.misc.common

import android.app.Activity

object CleanConfig {
    /** Opens the WeChat special clean. */
    fun startWxClean(activity: Activity) = common.app.module.core.CleanConfig.clean(activity)
}
