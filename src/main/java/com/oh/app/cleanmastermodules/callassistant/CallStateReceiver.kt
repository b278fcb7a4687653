/*
 * Turns call-state broadcasts into numeric states and forwards them, with the caller's number, to
 * CallAssistantManager.
 */
package com.oh.app.cleanmastermodules.callassistant

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.text.TextUtils

import core.app.module.common.CallAssistantManager
import core.app.module.common.StringHelper

class CallStateReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = StringHelper.decode("")
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context?, intent: Intent?) {
        StringHelper.decode("") + intent?.action
        if (intent == null) {
            return
        }

        // Only this one action is handled; any other broadcast that reaches the receiver does
        // nothing.
        if (TextUtils.equals(intent.action, StringHelper.decode(""))) {
            val stateStr = intent.getStringExtra(StringHelper.decode(""))
            // Idle maps to 0, ringing to 1 and off-hook to 2. A missing or unrecognised state
            // string also becomes 0, so it is reported as idle.
            val state = when (stateStr) {
                TelephonyManager.EXTRA_STATE_IDLE -> 0
                TelephonyManager.EXTRA_STATE_RINGING -> 1
                TelephonyManager.EXTRA_STATE_OFFHOOK -> 2
                else -> 0
            }
            // A missing number is passed on as an empty string rather than null.
            val phone = intent.getStringExtra(StringHelper.decode("")) ?: ""
            StringHelper.decode("")
            StringHelper.decode("")
            CallAssistantManager.onCallStateChanged(state, phone)
        }
    }
}
