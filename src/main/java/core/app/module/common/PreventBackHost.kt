/*
 * Every hook has a no-op or false default, so a host overrides only what it uses; by default
 * nothing is scanning and Back is not held.
 */
package core.app.module.common

/** A screen that asks once before Back leaves it while it scans, or before it has cleaned or fixed. */
interface PreventBackHost {
    fun setScanDialogShown(shown: Boolean) {}
    fun isScanning(): Boolean = false
    fun setCleanDialogShown(shown: Boolean) {}
    fun isScanDialogShown(): Boolean = false
    fun isCleanDialogShown(): Boolean = false
    fun getPreventBack(): Boolean = false
    fun setPreventBack(b: Boolean) {}
}
