/*
 * Asks NotificationAccessChecker with the application context, so it can be called without an
 * activity.
 */
package core.app.module.common

import common.app.module.core.NotificationAccessChecker
import com.oh.framework.app.base.BaseApplication

object NotificationPermission {
    /** The app may post notifications. */
    fun isEnabled(): Boolean = NotificationAccessChecker.isPostNotificationGranted(BaseApplication.getContext())
}
