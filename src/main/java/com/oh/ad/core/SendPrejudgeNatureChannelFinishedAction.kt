/*
 * When invoked as a Function0, broadcasts a StringDecoder action to this app's package. Errors are
 * caught and logged, so callers need no exception handling.
 */
package com.oh.ad.core

import android.content.Context
import android.content.Intent
import shared.app.module.common.BuildConfigHolder
import shared.app.module.common.StringDecoder

internal class SendPrejudgeNatureChannelFinishedAction(private val context: Context) :
    Function0<Unit> {

    override fun invoke() {
        try {
            val intent = Intent(StringDecoder.decode(""))
            // Without setPackage, receivers in any app could get the broadcast.
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        } catch (e: Throwable) {
            BuildConfigHolder.log(StringDecoder.decode(""), StringDecoder.decode("") + e)
        }
    }
}
