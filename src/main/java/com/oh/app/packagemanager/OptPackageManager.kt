package com.oh.app.packagemanager

import android.content.pm.ApplicationInfo
import com.oh.framework.app.base.BaseApplication

/** The apps installed on the phone. */
object OptPackageManager {

    /** Package names of the installed user apps, this app left out. */
    fun packageNames(): List<String> {
        val context = BaseApplication.getContext()
        return context.packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
            .map { it.packageName }
    }
}
