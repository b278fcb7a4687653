package common.app.module.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication

object ArrayUtils {
    fun getString(@StringRes id: Int): String = BaseApplication.getContext().getString(id)

    /** [count] as the range it falls in, for the event logs. */
    fun countToString(count: Int): String = when {
        count <= 0 -> "0"
        count <= 5 -> "1-5"
        count <= 10 -> "6-10"
        count <= 20 -> "11-20"
        else -> "20+"
    }

    /** Asks whether to leave [activity]: OK runs the dialog's action, cancel leaves the screen, close stays. */
    fun showPreventBackDialog(activity: Activity, host: PreventBackHost, info: PreventBackDialogInfo) {
        if (host.isPreventBack()) {
            return
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_prevent_back, null)
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        view.findViewById<TextView>(R.id.titleLabel).text = info.title
        view.findViewById<TextView>(R.id.contentLabel).text = info.message
        view.findViewById<Button>(R.id.okButton).apply {
            text = info.confirmText
            setOnClickListener {
                dialog.dismiss()
                info.onConfirm()
            }
        }
        view.findViewById<Button>(R.id.cancelButton).apply {
            text = info.leaveText
            setOnClickListener {
                dialog.dismiss()
                activity.finish()
            }
        }
        view.findViewById<View>(R.id.closeImageView).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { host.setPreventBack(false) }
        host.setPreventBack(true)
        (activity as BaseAppCompatActivity).showDialog(dialog)
    }

    /** The dialog goes with the screen that stops. */
    fun onHostStop(activity: Activity, host: PreventBackHost) {
        if (host.isPreventBack()) {
            (activity as BaseAppCompatActivity).dismissDialog()
        }
    }
}
