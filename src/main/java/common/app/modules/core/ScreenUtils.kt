/*
 * Screen width in pixels, read from the system resources' display metrics.
 */
package common.app.modules.core

import android.content.res.Resources

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
