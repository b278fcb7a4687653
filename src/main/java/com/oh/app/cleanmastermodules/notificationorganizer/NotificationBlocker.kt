/*
 * Removes notifications from packages the user has blocked and records them. accept is handed each
 * posted notification. For a blocked package it cancels the notification through the running
 * organizer service. It then copies the package, title, text, post time and saved icon into a row
 * of the blocked store, and keeps the content intent in TipPreferences under that row's id. The
 * organizer bar is refreshed last, after the row is written, and true tells the caller the
 * notification was taken.
 */
package com.oh.app.cleanmastermodules.notificationorganizer

import android.app.Notification
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.service.notification.StatusBarNotification
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationDBHelper
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationProvider
import com.oh.framework.app.base.BaseApplication
import common.app.module.core.NotificationAccessChecker
import common.app.module.core.TipPreferences
import common.app.modules.utils.OrganizerBarController
import java.io.File
import java.io.FileOutputStream

/**
 * The organizer's blocker: a notification of a blocked app is taken off the shade and kept in the blocked store
 * (its content intent beside it, by row id), then the organizer bar is brought up to date.
 */
object NotificationBlocker : NotificationOrganizerService.NotificationFilter {

    override fun accept(sbn: StatusBarNotification): Boolean {
        // Any package outside the blocked set is left on the shade and reported as not taken.
        if (!TipPreferences.blockedPackages.contains(sbn.packageName)) {
            return false
        }
        // When no service instance is running the cancel is skipped, but the notification is still
        // stored.
        NotificationOrganizerService.instance?.cancelNotification(sbn.key)
        val context = BaseApplication.getContext()
        val notification = sbn.notification
        val values = ContentValues()
        values.put(BlockedNotificationDBHelper.COLUMN_PACKAGE_NAME, sbn.packageName)
        values.put(BlockedNotificationDBHelper.COLUMN_TITLE, notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
        values.put(BlockedNotificationDBHelper.COLUMN_TEXT, NotificationAccessChecker.getText(notification.extras)?.toString())
        values.put(BlockedNotificationDBHelper.COLUMN_POST_TIME, sbn.postTime)
        values.put(BlockedNotificationDBHelper.COLUMN_ICON_PATH, saveIcon(context, sbn))
        try {
            // A failed insert is only logged; the method still refreshes the bar and returns true.
            val row = context.contentResolver.insert(BlockedNotificationProvider.getContentUri(context), values)
            if (row != null && notification.contentIntent != null) {
                // The id is the last path segment of the returned row URI, so a row ending in /7
                // keys its intent under 7.
                TipPreferences.contentIntents[ContentUris.parseId(row)] = notification.contentIntent
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        OrganizerBarController.update()
        return true
    }

    /** The notification's large icon saved as a PNG in the app's files, or null when it has none. */
    private fun saveIcon(context: Context, sbn: StatusBarNotification): String? = try {
        (sbn.notification.getLargeIcon()?.loadDrawable(context) as? BitmapDrawable)?.bitmap?.let { bitmap ->
            val file = File(context.getDir("blocked_icons", Context.MODE_PRIVATE), "${sbn.postTime}_${sbn.id}.png")
            // Only a large icon that loads as a BitmapDrawable gets this far; any other drawable
            // gives null. The file is named by post time and notification id. PNG is lossless, so
            // the quality of 100 has no effect.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        }
    } catch (e: Exception) {
        // Any failure while loading or writing gives null, so the row is still inserted, just
        // without an icon path.
        null
    }
}
