package common.app.modules.core

/** The app's named preferences files. */
object PreferenceStore {
    val store get() = this

    fun getPreferences(name: String) = core.app.module.common.PreferenceStore.getInstance(name)
}
