package com.oh.batterymonitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.oh.framework.app.base.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList

/** Battery level and charging state, read from the system's sticky battery broadcast. */
object OhBatteryMonitor {

    interface BatteryListener {
        fun onBatteryChanged(level: Int, charging: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<BatteryListener>()
    private var startedIn: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = levelOf(intent)
            val charging = isPlugged(intent)
            listeners.forEach { it.onBatteryChanged(level, charging) }
        }
    }

    /** The last battery broadcast, or null before the system sent one. */
    private fun lastBatteryIntent(): Intent? =
        BaseApplication.getContext().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    private fun levelOf(intent: Intent): Int {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        return if (scale > 0) level * 100 / scale else 0
    }

    private fun isPlugged(intent: Intent) = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0

    val batteryStatus: IBatteryStatus?
        get() = lastBatteryIntent()?.let { intent ->
            object : IBatteryStatus {
                override fun isCharging() = isPlugged(intent)
            }
        }

    /** Battery level in percent (0-100). */
    fun batteryLevel(): Int = lastBatteryIntent()?.let(::levelOf) ?: 0

    /** Listens to the battery broadcast from now on, for the registered listeners. */
    fun start() {
        val context = BaseApplication.getContext()
        if (startedIn !== context) {
            startedIn = context
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }
    }

    fun register(listener: BatteryListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: BatteryListener) {
        listeners.remove(listener)
    }
}
