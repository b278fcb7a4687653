/*
 * Handles one broadcast action that carries a package in its data URI, unless a boolean extra asks
 * for it to be ignored. It hands the package to TipPreferences on the calling thread, then queues
 * work on AppExecutors.executor that deletes that package's rows from the blocked-notification
 * provider and calls a method on the organizer bar provider's package URI. Intents that are null,
 * have no action, a different action, no data or an empty package are dropped without any work.
 */
package com.oh.app.cleanmastermodules.notificationorganizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.oh.app.cleanmastermodules.notificationorganizer.blocked.BlockedNotificationProvider
import com.oh.framework.app.base.BaseApplication
import common.app.module.core.AppExecutors
import common.app.module.core.ProviderCaller
import common.app.module.core.StringDecoder
import common.app.module.core.TipPreferences

class NotificationOrganizerReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Runs on the executor thread, not the main thread. It deletes rows using the provider's
         * selection with packageName as its only argument, then calls the bar provider with a
         * method name and no argument or extras. Any exception is caught and printed, including
         * the NullPointerException thrown by !! when buildPackageUri returns null, so a failure
         * here never reaches the receiver.
         */
        private fun removeBlockedNotification(packageName: String?, receiver: NotificationOrganizerReceiver) {
            try {
                val count = BaseApplication.getContext().contentResolver.delete(
                        BlockedNotificationProvider.getContentUri(BaseApplication.getContext()),
                        StringDecoder.decode(""), arrayOf<String?>(packageName))
                "${StringDecoder.decode("")}$count"
                val method = StringDecoder.decode("")
                ProviderCaller.call(
                        NotificationOrganizerBarProvider.uriBuilder.buildPackageUri(
                                BaseApplication.getContext())!!, method, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val logTag = StringDecoder.decode("")

    override fun onReceive(context: Context?, intent: Intent?) {
        "${StringDecoder.decode("")}$intent"
        if (intent == null) {
            return
        }
        val action = intent.action
        if (TextUtils.isEmpty(action)) {
            return
        }
        if (TextUtils.equals(action, StringDecoder.decode(""))) {
            val ignore = intent.getBooleanExtra(StringDecoder.decode(""), false)
            if (ignore) {
                return
            }
            // For a data URI such as package:com.example.app, schemeSpecificPart yields
            // com.example.app, which is the value used below.
            val data = intent.data ?: return
            val schemePart = data.schemeSpecificPart
            if (TextUtils.isEmpty(schemePart)) {
                return
            }
            TipPreferences.handlePackage(schemePart)
            // TipPreferences is updated synchronously first, so it already holds the package
            // before the provider rows are deleted.
            AppExecutors.executor.execute {
                removeBlockedNotification(schemePart, this)
            }
        }
    }
}
