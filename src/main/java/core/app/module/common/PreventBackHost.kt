package core.app.module.common

/** A screen that asks once before Back leaves it while it scans, or before it has cleaned. */
interface PreventBackHost {
    fun setScanDialogShown(shown: Boolean)
    fun isScanning(): Boolean
    fun setCleanDialogShown(shown: Boolean)
    fun isScanDialogShown(): Boolean
    fun isCleanDialogShown(): Boolean
}
