/*
 * Refreshes the shared ToggleState and decides how the toggle notification is updated; as a () ->
 * Unit it can be passed wherever a plain callback is expected. Each call recomputes the level from
 * memory figures once the broadcast-set expiry has passed, then updates the CPU selection, the
 * permission-derived disabled flag and the two flags. Finally it compares the time against
 * ToggleManager.lastUpdateTime to choose a full dispatch, a direct notification repost, or
 * nothing.
 */
package com.oh.app.cleanmastermodules.notificationtoggle

import addon.bridge.client.dispatch.ContextDispatcher

import androidx.core.app.NotificationManagerCompat

import core.app.module.common.BatteryUtils
import core.app.module.common.CpuDetailSelection
import core.app.module.common.NotificationPermission
import core.app.module.common.StringDecoder
import core.app.module.common.ToggleState

import com.oh.framework.app.base.BaseApplication

object ToggleManagerUpdateToggle : () -> Unit {

    override fun invoke() {
        updateToggle()
    }

    private fun updateToggle() {
        // The whole update is wrapped, so any Throwable ends it silently and invoke never throws.
        try {
            StringDecoder.decode("")

            StringDecoder.decode("")

            // While expireTime is still ahead, the level supplied by the toggle broadcast is kept.
            if (System.currentTimeMillis() > ToggleState.expireTime) {
                val levelArray = BatteryUtils.getMemoryArray()
                // Used share as a percent. For example, [8000, 2000] gives (8000 - 2000) * 100 /
                // 8000 = 75. Element 0 must be nonzero.
                ToggleState.level = ((levelArray[0] - levelArray[1])
                        * 100 / levelArray[0]).toInt()
            }

            ToggleState.cpuSelected = CpuDetailSelection.getSelection()

            // disabled is true whenever NotificationPermission reports the permission as not
            // enabled.
            ToggleState.disabled = !NotificationPermission.isEnabled()

            ToggleState.secondaryFlag = false

            var flag = false
            ToggleState.secondaryFlag = flag

            ToggleState.tertiaryFlag = false

            val currentTimeMillis = System.currentTimeMillis()
            // If lastUpdateTime is unset or more than 15 s old, a full dispatch is made. Between 5
            // and 15 s, the notification is reposted directly. Within 5 s, nothing happens. For
            // example, an update 10 s ago takes the repost branch.
            if (ToggleManager.lastUpdateTime == 0L || currentTimeMillis - ToggleManager.lastUpdateTime > 15_000) {
                ContextDispatcher.instance.dispatch(BaseApplication.getContext())
            } else if (currentTimeMillis - ToggleManager.lastUpdateTime > 5_000) {
                // A null result, such as when called off the main thread, skips notify.
                ToggleManager.buildNotification()?.also {
                    NotificationManagerCompat.from(BaseApplication.getContext()).notify(ContextDispatcher.NOTIFICATION_ID, it)
                }
            }
        } catch (e: Throwable) {
            StringDecoder.decode("")
            // Message is built but not used
            StringDecoder.decode("") + e
        }
    }
}
