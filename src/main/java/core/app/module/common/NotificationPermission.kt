package core.app.module.common

import androidx.core.app.NotificationManagerCompat
import com.oh.framework.app.base.BaseApplication

object NotificationPermission {
    /** The app may post notifications. */
    fun isEnabled(): Boolean = NotificationManagerCompat.from(BaseApplication.getContext()).areNotificationsEnabled()
}
