/*
 * Every handler hides the host's dialogs before anything else, so a finish or the clean action
 * never runs with the dialog still up.
 */
package core.app.module.common

import android.app.Activity
import android.view.View
import com.oh.framework.app.base.BaseAppCompatActivity

/** True when the screen is going away, so Back leaves at once without a dialog. */
fun isClosed(activity: Activity) = activity.isFinishing || activity.isDestroyed

/** "Continue": the scan goes on. */
fun onPreventBackOk(host: BaseAppCompatActivity, param: PreventBackParam, view: View) = host.hideDialogs()

/**
 * Closing the scan dialog acts like Continue: only the dialog goes.
 */
fun onPreventBackClose(host: BaseAppCompatActivity, param: PreventBackParam, view: View) = host.hideDialogs()

/** "Stop": the screen is left. */
fun onPreventBackCancel(host: BaseAppCompatActivity, param: PreventBackParam, view: View) {
    host.hideDialogs()
    host.finish()
}

/** "Clean": the dialog's clean action runs. */
fun onCleanOk(host: BaseAppCompatActivity, param: CleanDialogParam, view: View) {
    host.hideDialogs()
    // Runs after hideDialogs(), so the dialog is gone whatever the action does.
    param.action()
}

/**
 * Closing the clean dialog keeps the screen without cleaning.
 */
fun onCleanClose(host: BaseAppCompatActivity, param: CleanDialogParam, view: View) = host.hideDialogs()

/** "Leave": the screen is left without cleaning. */
fun onCleanCancel(host: BaseAppCompatActivity, param: CleanDialogParam, view: View) {
    host.hideDialogs()
    host.finish()
}
