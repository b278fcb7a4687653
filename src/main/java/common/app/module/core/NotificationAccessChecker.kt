/*
 * Both checks go through NotificationManagerCompat: one looks for this package among the enabled
 * notification listeners, the other asks whether the user lets the app post notifications. The
 * three access functions and the property give one answer; the property uses the application
 * context.
 */
package common.app.module.core

import android.app.Notification
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.oh.framework.app.base.BaseApplication

/** Whether the app may listen to the notifications of other apps, and post its own. */
object NotificationAccessChecker {
    fun isNotificationAccessGranted(context: Context) =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    fun isAccessEnabled(context: Context) = isNotificationAccessGranted(context)

    fun isEnabled(context: Context) = isNotificationAccessGranted(context)

    val isAccessEnabled: Boolean
        get() = isNotificationAccessGranted(BaseApplication.getContext())

    fun isPostNotificationGranted(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** A notification's text. */
    fun getText(extras: Bundle): CharSequence? = extras.getCharSequence(Notification.EXTRA_TEXT)
}
