/*
 * Maintains an ongoing toggle notification and listens for broadcasts that affect it.
 * registerReceiver subscribes toggleReceiver to a fixed set of actions. Each received intent is
 * posted to the main thread, where the toggle action may set ToggleState.level and an expiry time
 * from its extras. Every action then ends with a ContextDispatcher dispatch. buildNotification
 * works only on the main thread: it ensures the channel exists on Android O and later, then builds
 * an ongoing notification whose body comes from contentProvider. lastUpdateTime starts at 0 and is
 * read by ToggleManagerUpdateToggle to throttle refreshes.
 */
package com.oh.app.cleanmastermodules.notificationtoggle

import addon.bridge.client.dispatch.ContextDispatcher

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import core.app.module.common.ContentViewFactory
import core.app.module.common.StringDecoder
import core.app.module.common.ToggleContentProvider
import core.app.module.common.ToggleState

import com.oh.app.R
import com.oh.framework.app.base.BaseApplication

object ToggleManager {

    val unusedAction = StringDecoder.decode("")
    val channelId = StringDecoder.decode("")

    val toggleAction = StringDecoder.decode("")
    val secondaryAction = StringDecoder.decode("")
    val tertiaryAction = StringDecoder.decode("")
    val durationExtraKey = StringDecoder.decode("")
    val levelExtraKey = StringDecoder.decode("")

    /**
     * Broadcast work is posted here so that ToggleState is changed on the main thread, which is
     * the thread buildNotification requires.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Supplies the custom content view for every notification built below.
     */
    val contentProvider : ToggleContentProvider = ContentViewFactory()

    fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(StringDecoder.decode(""))
        filter.addAction(StringDecoder.decode(""))
        filter.addAction(StringDecoder.decode(""))
        filter.addAction(StringDecoder.decode(""))
        filter.addAction(StringDecoder.decode(""))

        filter.addAction(toggleAction)
        filter.addAction(secondaryAction)
        filter.addAction(tertiaryAction)
        filter.addAction(StringDecoder.decode(""))

        // This extra action is subscribed to only on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            filter.addAction(StringDecoder.decode(""))

        // Any registration failure is swallowed, so the receiver may silently stay inactive.
        try {
            BaseApplication.getContext().registerReceiver(toggleReceiver,
                    filter, null, null)
        } catch (e: Throwable) { }
    }

    fun unregisterReceiver() {
        try {
            // Android throws if the receiver was never registered; that and any other failure are
            // ignored.
            BaseApplication.getContext().unregisterReceiver(toggleReceiver)
        } catch (e: Throwable) { }
    }

    var toggleReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is dropped without dispatching.
            intent ?: return

            mainHandler.post {
                handleIntent(intent)
            }
        }

        private fun handleIntent(intent: Intent) {
            // Message is built but not used
            StringDecoder.decode("") + intent.action

            when (intent.action) {
                toggleAction -> {

                    // Both defaults of -1 mark a missing extra.
                    val extrasLevel = intent.getIntExtra(levelExtraKey, -1)
                    val extrasDuration = intent.getLongExtra(durationExtraKey, -1)
                    // The level must lie in 0..100 and a duration must be present. For example,
                    // level 40 with duration 60000 keeps level 40 for 60 s, after which
                    // ToggleManagerUpdateToggle recomputes it.
                    if (extrasLevel >= 0 && extrasLevel < 101
                            && extrasDuration != -1L) {

                        ToggleState.level = extrasLevel
                        ToggleState.expireTime = System.currentTimeMillis() + extrasDuration
                    }

                }
            }

            // This runs for every received action, not only the toggle action.
            ContextDispatcher.instance.dispatch(BaseApplication.getContext())
        }

    }

    var lastUpdateTime = 0L

    fun buildNotification(): Notification? {
        // Off the main thread nothing is built, so callers must handle null.
        if (Looper.myLooper() != Looper.getMainLooper())
            return null

        // The channel is created only when both the device and the app's target SDK are O or
        // later. The id doubles as the channel name. Creating an existing id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                BaseApplication.getContext().applicationInfo.targetSdkVersion
                >= Build.VERSION_CODES.O) {
            try {
                val channel = NotificationChannel(channelId, channelId
                        , NotificationManager.IMPORTANCE_LOW)
                val notificationManager = BaseApplication.getContext()
                        .getSystemService(StringDecoder.decode("")) as NotificationManager?
                notificationManager?.createNotificationChannel(channel)
            } catch (e: Throwable) { }

        }

        var notification: Notification? = null

        try {
            // The two branches differ only in the setPriority call with 4, made on API 24 and
            // later.
            notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                NotificationCompat.Builder(BaseApplication.getContext(), channelId)
                        .setSmallIcon(R.mipmap.ic_app_water_mark)
                        .setContent(contentProvider.createContentView())
                        .setOngoing(true)
                        .setShowWhen(false)
                        .setPriority(4)
                        .build()
            else
                NotificationCompat.Builder(BaseApplication.getContext(), channelId)
                        .setSmallIcon(R.mipmap.ic_app_water_mark)
                        .setContent(contentProvider.createContentView())
                        .setOngoing(true)
                        .setShowWhen(false)
                        .build()
        } catch (e: Throwable) { }

        // This is null if building threw.
        return notification
    }

}
