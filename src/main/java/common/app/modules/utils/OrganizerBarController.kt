/*
 * Each update reloads the blocked rows from TipPreferences only to count them. It then either
 * cancels notification BAR_ID, or posts the ongoing bar with that count in a low-importance
 * channel, where a tap opens OrganizerBlockedActivity. barShown records which of the two happened.
 */
package common.app.modules.utils

import android.app.PendingIntent
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.oh.app.R
import com.oh.app.cleanmastermodules.notificationorganizer.activity.OrganizerBlockedActivity
import com.oh.framework.app.base.BaseApplication

/**
 * The organizer bar: an ongoing notification that counts the blocked notifications and opens their list. It is up
 * while something is blocked, the list is not on screen and it was not asked to hide.
 */
object OrganizerBarController {
    const val BAR_ID = 17061
    private const val CHANNEL_ID = "notification_organizer_bar"

    @JvmStatic
    var barShown = false

    val handler = Handler(Looper.getMainLooper())

    val instance
        get() = this

    /**
     * Clearing it keeps the bar down whatever the count, but only from the next update.
     */
    var visible = true

    /** Puts the bar up with the current count, or takes it down. */
    fun update() {
        val context = BaseApplication.getContext()
        val manager = NotificationManagerCompat.from(context)
        val count = TipPreferences.loadBlockedNotifications(false).size
        // The bar goes when visible is clear, when nothing is blocked, or when KEY_PAUSED is
        // false; an unset KEY_PAUSED counts as true.
        if (!visible || count == 0 || !TipPreferences.preferences.getBoolean(TipPreferences.KEY_PAUSED, true)) {
            manager.cancel(BAR_ID)
            barShown = false
            return
        }
        // Recreating an existing channel changes only its name, so this may run on every update.
        manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.getString(R.string.notification_organizer_bar_channel)).build())
        // With request code BAR_ID and FLAG_UPDATE_CURRENT, every update reuses one PendingIntent.
        val intent = PendingIntent.getActivity(context, BAR_ID, Intent(context, OrganizerBlockedActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        manager.notify(BAR_ID, NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.svg_guide_notification_icon)
            .setContentTitle(context.getString(R.string.notification_organizer_bar_text, count))
            .setContentIntent(intent)
            .setOngoing(true)
            .build())
        barShown = true
    }

    /**
     * Reruns update, so the bar goes only if one of the hide conditions holds.
     */
    fun tryHide() = update()

    /** Runs [hider] on the main thread. */
    fun retryHide(hider: Runnable) = handler.post(hider)
}
