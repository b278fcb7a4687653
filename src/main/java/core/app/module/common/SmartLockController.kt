package core.app.module.common

/** The screen locker and smart charging screens: whether each is on (both are on until turned off). */
object SmartLockController {
    const val prefName = "smart_lock"
    private const val screenLockerKey = "screen_locker_enabled"
    private const val smartChargingKey = "smart_charging_enabled"

    private val store get() = PreferenceStore.getStore(prefName)

    fun isScreenLockerEnabled() = store.getBoolean(screenLockerKey, true)

    fun setScreenLockerEnabled(enabled: Boolean) = store.putBoolean(screenLockerKey, enabled)

    fun isSmartChargingEnabled() = store.getBoolean(smartChargingKey, true)

    fun setSmartChargingEnabled(enabled: Boolean) = store.putBoolean(smartChargingKey, enabled)
}
