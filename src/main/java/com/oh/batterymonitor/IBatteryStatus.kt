package com.oh.batterymonitor

/** The battery's state as the system last broadcast it. */
interface IBatteryStatus {
    fun isCharging(): Boolean
}
