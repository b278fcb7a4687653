/*
 * Receives broadcasts and compares the action with two decoded strings, but neither a match nor a
 * mismatch leads to any work.
 */
package com.oh.app.cleanmastermodules.antivirus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.common.module.util.StringDecoder

class AntivirusSessionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            StringDecoder.decode(""), StringDecoder.decode("") -> {
                // Session actions are matched but not handled
            }
        }
    }
}
