package app.common.module.util

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity

object CommonUtils {
    /** Asks whether to stop the scan: confirm goes on scanning, leave closes the screen. */
    @Suppress("UNUSED_PARAMETER")
    fun showQuitDialog(activity: Activity, holder: ResultReadyHolder, params: ExitDialogParams) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_antivirus_exit)
        dialog.findViewById<TextView>(R.id.exit_title).text = params.title
        dialog.findViewById<TextView>(R.id.exit_message).text = params.message
        dialog.findViewById<Button>(R.id.exit_confirm).apply {
            text = params.confirmText
            setOnClickListener { dialog.dismiss() }
        }
        dialog.findViewById<Button>(R.id.exit_leave).apply {
            text = params.leaveText
            setOnClickListener {
                dialog.dismiss()
                activity.finish()
            }
        }
        (activity as BaseAppCompatActivity).showDialog(dialog)
    }

    @Suppress("UNUSED_PARAMETER")
    fun dismissQuitDialog(activity: Activity, holder: ResultReadyHolder) = (activity as BaseAppCompatActivity).dismissDialog()

    /** A duration as the range of seconds it falls in, for the event logs. */
    fun formatElapsed(ms: Long): String = when (val s = ms / 1000) {
        in 0..10 -> "0-10s"
        in 11..20 -> "10-20s"
        in 21..30 -> "20-30s"
        else -> if (s < 0) "0-10s" else "30s+"
    }
}
