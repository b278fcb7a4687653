/*
 * Builds the intent to this app's details page in the system settings, and checks whether an
 * intent resolves. An empty queryIntentActivities result means startActivity would find no target.
 * manufacturer is read straight from ShortcutPermissionUtils.
 */
package core.app.misc.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.oh.app.cleanmastermodules.gameboost.ShortcutPermissionUtils

/** Intents to the settings page where the launcher-shortcut permission is granted. */
object ShortcutIntentFactory {
    val manufacturer: String get() = ShortcutPermissionUtils.manufacturer

    /** This app's details page in the system settings. */
    fun buildDefaultIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

    fun isIntentAvailable(context: Context, intent: Intent): Boolean =
        context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
}
