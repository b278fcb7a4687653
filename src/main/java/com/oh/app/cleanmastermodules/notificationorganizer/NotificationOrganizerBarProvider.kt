/*
 * Handles two call methods that control the organizer bar, while the row-based provider methods
 * are stubs. CLEAR_METHOD without notification access cancels the bar notification directly and
 * clears barShown. With access, it schedules a retrying hide on the controller's handler one
 * second later. HIDE_METHOD sets the controller instance to invisible.
 */
package com.oh.app.cleanmastermodules.notificationorganizer

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import common.app.modules.utils.NotificationAccessChecker
import common.app.modules.utils.OrganizerBarController
import common.app.modules.utils.StringHelper

import com.oh.framework.app.base.BaseApplication

class NotificationOrganizerBarProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val ret = Bundle()
        if (method == CLEAR_METHOD) {
            if (!NotificationAccessChecker.isAccessEnabled) {
                // Gets the system service under a decoded name and casts it to
                // NotificationManager.
                val nm = BaseApplication.getContext().getSystemService(StringHelper.decode(""))
                        as NotificationManager
                nm.cancel(OrganizerBarController.BAR_ID)
                // Keeps the controller's flag in step with the notification that was just
                // cancelled.
                OrganizerBarController.barShown = false
            } else {
                val hider = Runnable {
                    OrganizerBarController.tryHide()
                }
                val retry = Runnable {
                    // The retry runnable gives the hider to retryHide, which decides when tryHide
                    // runs.
                    OrganizerBarController.retryHide(hider)
                }
                // The retry runs 1000 ms after the call returns, not within it.
                OrganizerBarController.handler.postDelayed(retry, 1000L)
            }
        } else if (method == HIDE_METHOD) {
            OrganizerBarController.instance.visible = false
        }
        // Every method, including unknown ones, gets an empty bundle back.
        return ret
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    companion object {
        val CLEAR_METHOD: String = StringHelper.decode("")
        val HIDE_METHOD: String = StringHelper.decode("")

        /**
         * Returns the companion object itself.
         */
        val uriBuilder
            get() = this

        fun buildPackageUri(context: Context): Uri {
            // The URI is the decoded prefix, then the package name, then the decoded suffix,
            // joined together.
            return Uri.parse(StringHelper.decode("")
                    + context.packageName + StringHelper.decode(""))
        }
    }
}
