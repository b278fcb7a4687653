/*
 * A null process list from ActivityManager counts as 0; the number is read fresh on each call.
 */
package core.app.module.common

import android.app.ActivityManager
import android.content.Context
import com.oh.framework.app.base.BaseApplication

object ProcessCounter {
    /** The number of processes running now. */
    fun getCount(): Int =
        (BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.orEmpty().size
}
