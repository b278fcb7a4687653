/*
 * Keeps the toggle bar in step with the notification setting each time dispatch runs.
 * ToggleManager builds the notification and owns the receiver. The one instance is reached through
 * instance.
 */
package addon.bridge.client.dispatch

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.oh.app.cleanmastermodules.notificationtoggle.ToggleManager
import core.app.module.common.PreferenceStore
import core.app.module.common.SettingKeys

/**
 * Brings the toggle bar up to date: while the notification setting is on, its receiver listens and the ongoing
 * notification 860001 is (re)posted from [core.app.module.common.ToggleState]; once the setting is off both go.
 */
class ContextDispatcher private constructor() {

    fun dispatch(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        // The receiver is always unregistered first. With the setting on it is then registered
        // afresh, and with the setting off it stays gone.
        ToggleManager.unregisterReceiver()
        // A missing setting counts as on.
        if (!PreferenceStore.getStore(SettingKeys.prefsName).getBoolean(SettingKeys.notifySettingKey, true)) {
            manager.cancel(NOTIFICATION_ID)
            return
        }
        ToggleManager.registerReceiver()
        // If no notification is built, the receiver stays registered, nothing is posted and
        // lastUpdateTime keeps its old value.
        val notification = ToggleManager.buildNotification() ?: return
        manager.notify(NOTIFICATION_ID, notification)
        ToggleManager.lastUpdateTime = System.currentTimeMillis()
    }

    companion object {
        const val NOTIFICATION_ID = 860001

        @JvmStatic
        val instance = ContextDispatcher()
    }
}
