package core.app.module.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** The call assistant's on/off switch and the runtime permissions it needs to screen calls. */
object CallAssistantSettings {
    const val prefName = "call_assistant"
    private const val KEY_ENABLED = "enabled"

    private val permissions = listOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.CALL_PHONE
    ) + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) listOf(Manifest.permission.ANSWER_PHONE_CALLS) else emptyList()

    fun isEnabled() = PreferenceStore.getStore(prefName).getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) = PreferenceStore.getStore(prefName).putBoolean(KEY_ENABLED, enabled)

    /** The permissions not granted yet; asked before ([afterRequest] false) and checked again after the request. */
    @Suppress("UNUSED_PARAMETER")
    fun getMissingPermissions(activity: Activity, afterRequest: Boolean): List<String> =
        permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
}
