/*
 * Exposes ClipboardDataManager's switch, preferences and time formatting under clipboard-settings
 * names. Each member reads straight through and keeps no state of its own.
 */
package common.app.module.core

import c.a.m.c.ClipboardDataManager

/** The clipboard history's on/off switch: the same setting as the consent in [ClipboardDataManager]. */
object ClipboardSettings {
    const val KEY_ENABLED = ClipboardDataManager.SETTING_KEY

    val preferences get() = ClipboardDataManager.prefs

    fun isEnabled() = ClipboardDataManager.isOpened

    fun formatTime(timestamp: Long) = ClipboardDataManager.formatTime(timestamp)
}
