/*
 * Leave-dialog and text helpers for the risk screens, passing strings and the dialog itself to
 * core.app.misc.common.ArrayUtils. showExitDialog and dismissExitDialog share the host's
 * prevent-back flag. The flag is set when the dialog opens and cleared whenever it closes.
 */
package core.app.module.common

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication

object ArrayUtils {
    fun getString(@StringRes id: Int): String = core.app.misc.common.ArrayUtils.getString(id)

    /** Colours the text from [start] to [end] as a risk. */
    fun applySpan(s: SpannableString, start: Int, end: Int) {
        s.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.primary_red_top)),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Asks before [activity] is left: confirm runs the data's action, leave closes the screen. */
    fun showExitDialog(activity: Activity, host: PreventBackHost, data: ExitDialogData) {
        // Set before showing; the dismiss callback clears it, so Back can ask again after any
        // close.
        host.setPreventBack(true)
        core.app.misc.common.ArrayUtils.showLeaveDialog(activity, data.title, data.message, data.confirmText,
            data.leaveText, data.onConfirm) { host.setPreventBack(false) }
    }

    fun dismissExitDialog(activity: Activity, host: PreventBackHost) {
        // Dismisses only while the flag marks an exit dialog as open; the activity must be a
        // BaseAppCompatActivity.
        if (host.getPreventBack()) {
            (activity as BaseAppCompatActivity).dismissDialog()
        }
    }
}
