/*
 * Runs on a Timer thread and polls ShortcutPermissionUtils.checkPermission; any result other than
 * -1 counts as granted.
 */
package core.app.misc.util

import android.content.Intent
import com.oh.app.cleanmastermodules.gameboost.GameBoostActivity
import com.oh.app.cleanmastermodules.gameboost.ShortcutPermissionUtils
import java.util.TimerTask

/** While the user is in the settings page: once the shortcut permission is granted, brings the game boost back. */
class ShortcutTimerTask(private val activity: GameBoostActivity) : TimerTask() {
    override fun run() {
        if (ShortcutPermissionUtils.checkPermission(activity) != -1) {
            // Cancels first, so the timer stops polling before the screen is brought back.
            cancel()
            val intent = Intent(activity, GameBoostActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings back the existing GameBoostActivity rather than
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
