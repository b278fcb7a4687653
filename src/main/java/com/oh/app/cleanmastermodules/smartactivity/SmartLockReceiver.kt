/*
 * Broadcast receiver that ignores its context and intent and calls SmartLockController.refresh()
 * on every broadcast.
 */
package com.oh.app.cleanmastermodules.smartactivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.app.module.core.SmartLockController

class SmartLockReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        SmartLockController.refresh()
    }
}
