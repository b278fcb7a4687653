package core.app.module.common

import android.app.Activity

/** The chained form of [c.a.m.c.StatusBarHelper]. */
class StatusBarHelper private constructor(private val helper: c.a.m.c.StatusBarHelper) {

    fun transparentStatusBar() = apply { helper.apply() }

    fun fitWindow() = helper.configure()

    companion object {
        fun of(activity: Activity) = StatusBarHelper(c.a.m.c.StatusBarHelper.with(activity))

        fun getStatusBarHeight() = c.a.m.c.StatusBarHelper.statusBarHeight
    }
}
