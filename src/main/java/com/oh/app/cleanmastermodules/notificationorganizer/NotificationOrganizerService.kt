/*
 * A notification listener that offers each posted, clearable notification from a package that
 * ArrayUtils.stopSupervision accepts to the registered NotificationFilter objects in order,
 * stopping at the first one that accepts it. Each removed notification goes to every
 * NotificationRemovedListener. Both lists are static CopyOnWriteArrayList instances, so other code
 * can register or unregister while the service iterates. On connection the service adds
 * NotificationBlocker and replays the notifications already showing through the same posted path.
 * The connected flag gates all dispatch, and instance exposes the running service.
 */
package com.oh.app.cleanmastermodules.notificationorganizer

import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.annotation.RequiresApi
import common.app.module.core.ArrayUtils
import common.app.module.core.StringDecoder
import java.util.concurrent.CopyOnWriteArrayList

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class NotificationOrganizerService : NotificationListenerService() {
    companion object {
        /**
         * Filters are tried in list order and the first one returning true ends the chain, so
         * position decides which filter wins.
         */
        val listeners: CopyOnWriteArrayList<NotificationFilter> = CopyOnWriteArrayList()

        val removedListeners: CopyOnWriteArrayList<NotificationRemovedListener> = CopyOnWriteArrayList()
        /**
         * Set in onCreate and again on every posted notification, and cleared in onDestroy, so it
         * is null while no service is alive.
         */
        var instance: NotificationOrganizerService? = null

        val logTag = StringDecoder.decode("")
    }

    /**
     * True only between onListenerConnected and onListenerDisconnected; both dispatch loops run
     * only while it is set.
     */
    private var connected = false

    override fun onCreate() {
        super.onCreate()
        StringDecoder.decode("")
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    override fun onListenerConnected() {
        StringDecoder.decode("")
        connected = true
        // addIfAbsent keeps NotificationBlocker in the list once, even when the listener
        // reconnects repeatedly.
        listeners.addIfAbsent(NotificationBlocker)
        var notifications: Array<StatusBarNotification>?
        try {
            // Reading activeNotifications can throw. If it does, the replay is skipped but
            // connected stays true, so later notifications are still dispatched.
            notifications = activeNotifications
        } catch (e: Exception) {
            "${StringDecoder.decode("")}$e"
            return
        }
        "${StringDecoder.decode("")}${notifications.contentToString()}"
        if (notifications != null) {
            "${StringDecoder.decode("")}$connected"
            if (connected) {
                // Each replayed notification has its own try, so a SecurityException on one does
                // not stop the others.
                for (notification in notifications) {
                    try {
                        onNotificationPosted(notification)
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onListenerDisconnected() {
        StringDecoder.decode("")
        connected = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        "${StringDecoder.decode("")}${sbn?.packageName}"
        instance = this
        if (sbn == null) {
            return
        }
        val pkg = sbn.packageName
        if (TextUtils.isEmpty(pkg)) {
            StringDecoder.decode("")
            return
        }
        // Packages for which stopSupervision returns false are dropped before any filter sees
        // them.
        if (!ArrayUtils.stopSupervision(sbn.packageName)) {
            StringDecoder.decode("")
            return
        }
        // Non-clearable notifications, such as ongoing ones, are never offered to the filters.
        if (!sbn.isClearable) {
            StringDecoder.decode("")
            return
        }
        try {
            if (connected) {
                // An exception from any filter ends the loop for this notification, so the filters
                // after it are not tried.
                for (listener in listeners) {
                    if (listener.accept(sbn)) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "${StringDecoder.decode("")}$e"
        }

    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        "${StringDecoder.decode("")}${sbn.packageName}"
        try {
            if (connected) {
                // Every removal listener is called in turn; an exception from one skips the
                // listeners after it.
                for (listener in removedListeners) {
                    listener.onRemoved(sbn)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    interface NotificationFilter {
        fun accept(sbn: StatusBarNotification): Boolean
    }

    interface NotificationRemovedListener {
        fun onRemoved(sbn: StatusBarNotification)
    }
}
