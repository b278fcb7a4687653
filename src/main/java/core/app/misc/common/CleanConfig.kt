package core.app.misc.common

import android.app.Activity

object CleanConfig {
    /** Opens the WeChat special clean; specialclean is not in the build yet, so this does nothing until it joins. */
    @Suppress("UNUSED_PARAMETER")
    fun startWxClean(activity: Activity) {
    }
}
