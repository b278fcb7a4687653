/*
 * Opens the system settings page of a given app.
 */
package com.app.module.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PackageHelper {
    /** Opens the system's page of the app [packageName], where the user can uninstall it. */
    fun openAppDetails(activity: Activity, packageName: String) {
        try {
            // The data URI reads package:<name>, for example package:com.example.app. When no
            // activity handles the intent, the error is only printed.
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
