/*
 * Opens the dialer with a number filled in. ACTION_DIAL needs no call permission, and the user
 * still places the call.
 */
package common.app.module.core

import android.content.Context
import android.content.Intent
import android.net.Uri

object CallHelper {

    /** Opens the dialer with [number]. */
    @JvmStatic
    fun call(context: Context, number: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))
    }
}
