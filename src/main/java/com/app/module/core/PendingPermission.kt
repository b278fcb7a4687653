/*
 * Polls a permission check once a second for up to a minute, stopping early once the check passes.
 */
package com.app.module.core

import android.os.CountDownTimer
import com.oh.app.permission.PermissionDispatcher

/**
 * A permission the user was sent to grant in the system's settings. [complete] checks every second, for a minute,
 * whether [onCheck] reports it done.
 */
class PendingPermission(val type: PermissionDispatcher.PermissionType, private val onCheck: () -> Boolean) {
    var timer: CountDownTimer? = null

    fun complete() {
        // A second complete call restarts the minute instead of running two timers.
        timer?.cancel()
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (onCheck()) {
                    cancel()
                }
            }

            override fun onFinish() {}
        }.start()
    }
}
