/*
 * Resource, unit and dialog helpers for activities, reading resources through AppContextHolder's
 * context. showPreventBackDialog guards Back with a once-only flag on the PreventBackHost and then
 * builds its dialog through showLeaveDialog. showLeaveDialog fills the dialog_prevent_back layout
 * and wires its three controls. Dialogs are shown and dismissed through BaseAppCompatActivity, so
 * the activity passed in must be one.
 */
package core.app.misc.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import c.a.m.c.AppContextHolder
import c.a.m.c.ScreenUtils
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity
import common.app.misc.core.PreventBackHost
import common.app.misc.core.PreventBackParam

object ArrayUtils {
    /**
     * getText keeps any styling spans in the string resource, while getString below returns plain
     * text.
     */
    fun resolveText(@StringRes id: Int): CharSequence = AppContextHolder.context.getText(id)

    fun getString(@StringRes id: Int): String = AppContextHolder.context.getString(id)

    /** The extra under [key] has been acted on: it is taken out of the intent. */
    fun consume(intent: Intent, key: String) = intent.removeExtra(key)

    /**
     * toInt() drops the fraction toward zero, so 4.9 px becomes 4; the Float-returning overload
     * keeps the fraction.
     */
    fun dpToPx(dp: Int): Int = ScreenUtils.dpToPx(dp.toFloat()).toInt()

    fun dpToPxF(dp: Float): Int = ScreenUtils.dpToPx(dp).toInt()

    fun dpToPx(dp: Float): Float = ScreenUtils.dpToPx(dp)

    /** A screen shown after a call: over the lock screen, turning the screen on. */
    @Suppress("DEPRECATION")
    fun setup(activity: Activity) =
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

    fun <T> toList(item: T): List<T> = listOf(item)

    /** Whether the notifications of [pkg] are watched: all but the app's own. */
    fun stopSupervision(pkg: String) = pkg != AppContextHolder.context.packageName

    /**
     * The first Back asks whether to leave: OK runs the param's action, the close mark only closes the dialog, Cancel
     * leaves. Once asked, Back leaves at once.
     */
    fun showPreventBackDialog(activity: Activity, host: PreventBackHost, param: PreventBackParam) {
        // The flag is set before the dialog opens, and no callback given to showLeaveDialog clears
        // it. A second Back therefore finishes the activity, even while the dialog is still up.
        if (host.isPreventBackShowing()) {
            activity.finish()
            return
        }
        host.setPreventBackShowing(true)
        showLeaveDialog(activity, param.title, param.content, param.okText, param.cancelText, param.action)
    }

    /**
     * The "leave this screen?" dialog of every scan: OK runs [onConfirm], Leave closes [activity], the close mark only
     * closes the dialog; [onDismiss] runs however it closes.
     */
    fun showLeaveDialog(activity: Activity, title: CharSequence, message: CharSequence, okText: CharSequence,
                        leaveText: CharSequence, onConfirm: () -> Unit, onDismiss: () -> Unit = {}) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_prevent_back)
        dialog.findViewById<TextView>(R.id.titleLabel).text = title
        dialog.findViewById<TextView>(R.id.contentLabel).text = message
        // Each button dismisses the dialog before acting, and dismissing fires the listener set
        // below. So onDismiss runs for OK and Leave as well as for the close mark.
        dialog.findViewById<TextView>(R.id.okButton).apply {
            text = okText
            setOnClickListener { dialog.dismiss(); onConfirm() }
        }
        dialog.findViewById<TextView>(R.id.cancelButton).apply {
            text = leaveText
            setOnClickListener { dialog.dismiss(); activity.finish() }
        }
        dialog.findViewById<android.view.View>(R.id.closeImageView).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { onDismiss() }
        (activity as BaseAppCompatActivity).showDialog(dialog)
        // The width is the screen width less 24 dp, so 1080 px less 72 px at 3x density gives
        // 1008; the height follows the content.
        dialog.window?.setLayout(activity.resources.displayMetrics.widthPixels - dpToPx(24), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Dismisses through BaseAppCompatActivity.dismissDialog, which names no particular dialog, and
     * leaves the host's flag as it is.
     */
    @Suppress("UNUSED_PARAMETER")
    fun dismissPreventBackDialog(activity: Activity, host: PreventBackHost) = (activity as BaseAppCompatActivity).dismissDialog()

    /** Sorts [list] in place by [comparator]. */
    fun <T> sort(list: MutableList<T>, comparator: (T, T) -> Int) = list.sortWith(comparator)
}
