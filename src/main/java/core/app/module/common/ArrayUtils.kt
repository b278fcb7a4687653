package core.app.module.common

import android.app.Activity
import android.app.Dialog
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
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
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_antivirus_exit)
        dialog.findViewById<TextView>(R.id.exit_title).text = data.title
        dialog.findViewById<TextView>(R.id.exit_message).text = data.message
        dialog.findViewById<Button>(R.id.exit_confirm).apply {
            text = data.confirmText
            setOnClickListener {
                dialog.dismiss()
                data.onConfirm()
            }
        }
        dialog.findViewById<Button>(R.id.exit_leave).apply {
            text = data.leaveText
            setOnClickListener {
                dialog.dismiss()
                activity.finish()
            }
        }
        dialog.setOnDismissListener { host.setPreventBack(false) }
        host.setPreventBack(true)
        (activity as BaseAppCompatActivity).showDialog(dialog)
    }

    fun dismissExitDialog(activity: Activity, host: PreventBackHost) {
        if (host.getPreventBack()) {
            (activity as BaseAppCompatActivity).dismissDialog()
        }
    }
}
