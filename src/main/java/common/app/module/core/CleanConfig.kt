/*
 * Names the preferences file and the keys the special cleans keep their sizes under, and opens the
 * special-clean screen with clean type 3.
 */
package common.app.module.core

import android.app.Activity
import android.content.Intent
import com.oh.app.cleanmastermodules.specialclean.home.SpecialCleanActivity

/** Where the special cleans keep the junk they found and cleaned. */
object CleanConfig {
    const val prefName = "special_clean"
    /**
     * Repeats prefName, so both spellings point to the same preferences file.
     */
    const val PREF_NAME = prefName
    const val qqCleanedKey = "qq_found_size"
    const val shortVideoCleanedKey = "short_video_found_size"
    const val wxCleanedKey = "wx_found_size"
    const val qqSizeKey = "qq_cleaned_size"
    const val shortVideoSizeKey = "short_video_cleaned_size"
    const val wxSizeKey = "wx_cleaned_size"
    const val totalKey = "total_cleaned_size"

    /** Opens the WeChat clean. */
    fun clean(activity: Activity) {
        activity.startActivity(Intent(activity, SpecialCleanActivity::class.java).putExtra(SpecialCleanActivity.EXTRA_CLEAN_TYPE, 3))
    }
}
