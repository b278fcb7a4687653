/*
 * Opens this app's page in the system settings, and checks the draw-over-other-apps permission
 * through PermissionDispatcher against the application context.
 */
package com.oh.permission.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.oh.app.permission.PermissionDispatcher
import com.oh.framework.app.base.BaseApplication

object PermissionUtils {
    /** Opens this app's page in the system settings, where its permissions are granted. */
    fun requestPermissionsInApp(activity: Activity) {
        // The package: URI picks which app's details page opens; this action needs that data.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)))
    }

    fun openPermissionSettings(activity: Activity) = requestPermissionsInApp(activity)

    /** Whether the app must still ask to draw over other apps, which it does while it stops apps for the user. */
    fun needsRequest(): Boolean = PermissionDispatcher.checkPermission(BaseApplication.getContext(),
        PermissionDispatcher.PermissionType.SYSTEM_ALERT_WINDOW) == PermissionDispatcher.PermissionResult.DENIED
}
