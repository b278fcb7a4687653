/*
 * Holds the preference file name and key of the notification master switch.
 */
package core.app.module.common

/** Where the settings screen keeps the notification master switch. */
object SettingKeys {
    const val prefsName = "settings"
    const val notifySettingKey = "notify_enabled"
}
