/*
 * Writes the two widget flags to the widget_state preferences. Each setter opens the store by name
 * and writes one Boolean. The name and keys are public for readers outside this object.
 */
package core.app.module.common

/** Whether the user has the banner and view widgets on the home screen, as their providers last heard. */
object WidgetState {
    const val prefName = "widget_state"
    const val bannerEnabledKey = "banner_enabled"
    const val viewEnabledKey = "view_enabled"

    fun setBannerEnabled(enabled: Boolean) = PreferenceStore.getInstance(prefName).putBoolean(bannerEnabledKey, enabled)

    fun setViewEnabled(enabled: Boolean) = PreferenceStore.getInstance(prefName).putBoolean(viewEnabledKey, enabled)
}
