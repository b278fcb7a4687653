// Stand-in for the news content SDK (not rebuilt): it loads nothing, so the news container stays empty.
package core.app.module.common

import android.app.Activity
import androidx.annotation.IdRes

class NewsLoader {
    @Suppress("UNUSED_PARAMETER")
    fun load(activity: Activity, @IdRes containerId: Int, extra: Any?) {
    }
}
