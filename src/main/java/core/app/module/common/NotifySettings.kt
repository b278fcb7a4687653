/*
 * Each read of prefs builds a new PreferenceStore over the same "notify_settings" file, so callers
 * need not keep a reference.
 */
package core.app.module.common

/** The reminder switches of the notification settings, one key per feature that reminds. */
object NotifySettings {
    val prefs: PreferenceStore
        get() = PreferenceStore.getStore("notify_settings")

    const val boost = "boost"
    const val clean = "clean"
    const val cpuCooler = "cpu_cooler"
    const val battery = "battery"
    const val security = "security"
    const val webPage = "web_page"
    const val clipboard = "clipboard"
}
