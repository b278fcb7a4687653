/*
 * Keeps the organizer's flags and blocked-app set in the "notification_organizer" PreferenceStore
 * and reads blocked notifications from BlockedNotificationProvider. The blocked apps are one
 * comma-joined string, which block and unblock rewrite whole while they hold this object's lock
 * for the read, the change and the write. Content intents live only in this process's map, keyed
 * by provider row id, and are joined onto the rows at load time, so a row with no entry in the map
 * gets a null intent.
 */
package common.app.module.core

import android.app.PendingIntent
import android.provider.BaseColumns
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationDBHelper
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationProvider
import com.oh.framework.app.base.BaseApplication
import java.util.concurrent.ConcurrentHashMap

/** The notification organizer's settings (guide done, tip, blocked apps) and its reading of the blocked notifications. */
object TipPreferences {
    const val KEY_SHOW_TIP = "show_tip"

    /** False while the blocked list is on screen. */
    const val KEY_PAUSED = "list_paused"
    private const val KEY_GUIDE_COMPLETED = "guide_completed"
    private const val KEY_BLOCKED_PACKAGES = "blocked_packages"

    val preferences: PreferenceStore
        get() = PreferenceStore.getInstance("notification_organizer")

    /** The blocked notifications' content intents by store row id: a PendingIntent can't be kept in SQLite. */
    val contentIntents = ConcurrentHashMap<Long, PendingIntent>()

    fun setGuideCompleted(completed: Boolean) = preferences.putBoolean(KEY_GUIDE_COMPLETED, completed)

    fun isGuideCompleted() = preferences.getBoolean(KEY_GUIDE_COMPLETED, false)

    /**
     * Both this and isTipShown read the guide flag, not KEY_SHOW_TIP.
     */
    fun shouldShowTip() = isGuideCompleted()

    val isTipShown: Boolean
        get() = isGuideCompleted()

    /**
     * Only writes KEY_SHOW_TIP; nothing in this object reads it.
     */
    fun setTipVisible(visible: Boolean) = preferences.putBoolean(KEY_SHOW_TIP, visible)

    /** The apps whose notifications are blocked. */
    val blockedPackages: Set<String>
        get() = preferences.getString(KEY_BLOCKED_PACKAGES, "")!!.split(',').filter { it.isNotEmpty() }.toSet()

    /** The apps whose notifications the organizer takes care of. */
    val allowedPackages: Collection<String>
        get() = blockedPackages

    @Synchronized
    fun blockPackage(pkg: String) = preferences.putString(KEY_BLOCKED_PACKAGES, (blockedPackages + pkg).joinToString(","))

    @Synchronized
    fun unblockPackage(pkg: String) = preferences.putString(KEY_BLOCKED_PACKAGES, (blockedPackages - pkg).joinToString(","))

    /** An uninstalled app is forgotten. */
    fun handlePackage(pkg: String) = unblockPackage(pkg)

    /** The rows of the blocked store, the newest first when asked, with the content intents kept for them. */
    fun loadBlockedNotifications(newestFirst: Boolean): ArrayList<BlockedNotification> {
        val list = ArrayList<BlockedNotification>()
        val context = BaseApplication.getContext()
        try {
            // Ordered by post time, oldest first unless newestFirst is set; a null cursor leaves
            // the list empty.
            context.contentResolver.query(BlockedNotificationProvider.getContentUri(context),
                arrayOf(BaseColumns._ID, BlockedNotificationDBHelper.COLUMN_PACKAGE_NAME, BlockedNotificationDBHelper.COLUMN_TITLE,
                    BlockedNotificationDBHelper.COLUMN_TEXT), null, null,
                BlockedNotificationDBHelper.COLUMN_POST_TIME + if (newestFirst) " DESC" else "")?.use {
                while (it.moveToNext()) {
                    val id = it.getLong(0)
                    // Columns follow the projection order; a null package becomes an empty string,
                    // while title and text may stay null.
                    list.add(BlockedNotification(id, it.getString(1) ?: "", it.getString(2), it.getString(3), contentIntents[id]))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}
