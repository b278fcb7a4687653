/*
 * Keeps at most one dialog per screen. Showing a new one dismisses the old one, and onDestroy
 * dismisses whatever is held. The many short methods are other names for showDialog and
 * dismissDialog.
 */
package com.oh.framework.app.base

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens: holds the one dialog a screen shows and dismisses it with the screen. */
open class BaseAppCompatActivity : AppCompatActivity() {

    private var dialog: Dialog? = null

    fun showDialog(dialog: Dialog) {
        // The old dialog goes first, so two dialogs never stack.
        dismissDialog()
        this.dialog = dialog
        // A finishing screen still holds the dialog but does not show it, and onDestroy then
        // clears it.
        if (!isFinishing) {
            dialog.show()
        }
    }

    fun dismissDialog() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }

    fun showAppDialog(dialog: Dialog) = showDialog(dialog)

    fun setDialog(dialog: Dialog) = showDialog(dialog)

    fun attachDialog(dialog: Dialog) = showDialog(dialog)

    fun dismissAppDialog() = dismissDialog()

    fun hideDialogs() = dismissDialog()

    fun closeDialog() = dismissDialog()

    fun popFragment() = dismissDialog()

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }
}
