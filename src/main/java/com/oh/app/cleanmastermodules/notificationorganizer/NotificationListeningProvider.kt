/*
 * Exposes notification operations through ContentProvider.call, while the row-based methods do
 * nothing. call picks its action from the method name: list, cancel one, cancel all, or count.
 * Each action goes through NotificationOrganizerService.instance. All four actions build on
 * getClearableNotifications, which filters the active notifications by the allowed packages,
 * clearability and non-empty text.
 */
package com.oh.app.cleanmastermodules.notificationorganizer

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.service.notification.StatusBarNotification

import androidx.annotation.RequiresApi

import common.app.modules.utils.ArrayUtils
import common.app.modules.utils.NotificationAccessChecker
import common.app.modules.utils.StringHelper
import common.app.modules.utils.TipPreferences

import com.oh.framework.app.base.BaseApplication

class NotificationListeningProvider : ContentProvider() {
    /**
     * The row operations report no change and return no data; all behaviour lives in call.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    @RequiresApi(api = 18)
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val ret = Bundle()
        // Without a service instance every method gets an empty bundle.
        if (NotificationOrganizerService.instance == null) {
            return ret
        }
        when (method) {
            LIST_METHOD -> {
                // The cast holds because getClearableNotifications builds an ArrayList.
                val list: ArrayList<StatusBarNotification> = getClearableNotifications() as ArrayList<StatusBarNotification>
                // For an empty result RESULT_KEY is left out, so callers see a missing key rather
                // than an empty list.
                if (list.isEmpty()) {
                    return ret
                }
                ret.putParcelableArrayList(RESULT_KEY, list)
            }
            CANCEL_METHOD -> {
                // Returns an empty bundle when the extras hold no notification under
                // NOTIFICATION_KEY.
                val sbn = extras!!.getParcelable<StatusBarNotification>(NOTIFICATION_KEY)
                        ?: return ret
                // Cancels by key when one exists; otherwise it needs both package and tag, and
                // nothing is cancelled if either is null.
                if (!sbn.key.isNullOrEmpty()) {
                    NotificationOrganizerService.instance?.cancelNotification(sbn.key) ?: return ret
                } else {
                    if (sbn.packageName != null && sbn.tag != null) {
                        NotificationOrganizerService.instance?.cancelNotification(sbn.packageName, sbn.tag, sbn.id)?:return ret
                    }
                }
            }
            CANCEL_ALL_METHOD -> {
                // Each notification is cancelled by its key, and the returned bundle holds no
                // result.
                val list: ArrayList<StatusBarNotification> = getClearableNotifications() as ArrayList<StatusBarNotification>
                if (list.isEmpty()) {
                    return ret
                }
                list.forEach {
                    NotificationOrganizerService.instance!!.cancelNotification(it.key)
                }
            }
            COUNT_METHOD -> {
                val list: ArrayList<StatusBarNotification> = getClearableNotifications() as ArrayList<StatusBarNotification>
                // Three clearable notifications give RESULT_KEY = 3, but zero leaves the key out
                // instead of storing 0.
                if (list.isEmpty()) {
                    return ret
                }
                ret.putInt(RESULT_KEY, list.size)
            }
            else -> return ret
        }
        return ret
    }

    @RequiresApi(api = 18)
    fun getClearableNotifications(): List<StatusBarNotification> {
        val ret = ArrayList<StatusBarNotification>()
        val allowedPackages = TipPreferences.allowedPackages

        // An empty allowed set means nothing is reported, so the service is not queried.
        if (allowedPackages.isEmpty()) return ret

        val sbns: Array<out StatusBarNotification>? = if (NotificationOrganizerService.instance != null) {
            // A SecurityException or NullPointerException from activeNotifications is handled as
            // if there were no notifications.
            try {
                NotificationOrganizerService.instance!!.activeNotifications
            } catch (ex: SecurityException) {
                null
            } catch (ex: NullPointerException) {
                null
            }
        } else null
        if (sbns.isNullOrEmpty()) return ret

        for (sbn in sbns.iterator()) {
            // A notification is kept only if its package is allowed both by the preferences and by
            // ArrayUtils.isAllowed, it is clearable, and it does not come from this app.
            if (allowedPackages.contains(sbn.packageName) && ArrayUtils.isAllowed(sbn.packageName) && sbn.isClearable&&
                    BaseApplication.getContext().packageName != sbn.packageName) {
                val notification = sbn.notification
                // Skips notifications for which NotificationAccessChecker finds no text.
                if (NotificationAccessChecker.getText(notification.extras).isNullOrEmpty()) continue

                // Take the first non-empty text among the three extras keys
                val extras = notification.extras
                var content: String? = null
                var charSequence: CharSequence? = extras.getCharSequence(StringHelper.decode(""))
                if (!charSequence.isNullOrEmpty()) content = charSequence.toString()
                else {
                    charSequence = extras.getCharSequence(StringHelper.decode(""))
                    if (!charSequence.isNullOrEmpty()) content = charSequence.toString()
                    else {
                        charSequence = extras.getCharSequence(StringHelper.decode(""))
                        if (!charSequence.isNullOrEmpty()) content = charSequence.toString()
                    }
                }
                // The notification is added only if one of the three keys produced text.
                if (!content.isNullOrEmpty()) ret.add(sbn)
            }
        }
        return ret
    }

    companion object {
        /**
         * Method names and bundle keys for call; callers must use these same values.
         */
        val COUNT_METHOD: String = StringHelper.decode("")
        val LIST_METHOD: String = StringHelper.decode("")
        val CANCEL_ALL_METHOD: String = StringHelper.decode("")
        val CANCEL_METHOD: String = StringHelper.decode("")
        val NOTIFICATION_KEY: String = StringHelper.decode("")
        val RESULT_KEY: String = StringHelper.decode("")
    }

}
