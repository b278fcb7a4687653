/*
 * Recomputed on each read from the external storage root plus Pictures/Screenshots.
 */
package core.app.module.common

import android.os.Environment
import java.io.File

/** The folder screenshots are saved in. */
object ScreenshotDir {
    val path: String
        get() = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Screenshots").path
}
