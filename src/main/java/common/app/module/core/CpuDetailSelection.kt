/*
 * Holds the CPU cooler's last scan and the set of chosen packages as state shared across the whole
 * process. setItemSelected is the one path that notifies the callback; changing the set directly
 * skips it. scanResultItems, selectedPackages and onSelectedCountChanged reach the same objects,
 * and both test-group checks always answer false.
 */
package common.app.module.core

import com.oh.app.cleanmastermodules.cpucooler.item.CpuScanResultItem

/**
 * The CPU cooler's scan result and the apps chosen in it, shared by the scan and the detail screen; and the
 * CPU-cooler detail page's test groups, given by the remote config; without it no group is assigned.
 */
object CpuDetailSelection {
    fun isCpuDetailA(): Boolean = false

    fun isCpuDetailB(): Boolean = false

    /** The running apps found by the last scan. */
    val allItems: MutableList<CpuScanResultItem> = ArrayList()

    val scanResultItems: MutableList<CpuScanResultItem> get() = allItems

    /** The packages chosen to be stopped. */
    val selectedPackageNames: MutableSet<String> = LinkedHashSet()

    val selectedPackages: MutableSet<String> get() = selectedPackageNames

    /** The CPU is hot: the last cooler scan found apps to stop. */
    fun getSelection(): Boolean = selectedPackageNames.isNotEmpty()

    /** Told the number of chosen apps whenever it changes. */
    var selectionCallback: ((Int) -> Unit)? = null

    var onSelectedCountChanged: ((Int) -> Unit)?
        get() = selectionCallback
        set(value) {
            selectionCallback = value
        }

    fun setItemSelected(packageName: String, selected: Boolean) {
        // The callback runs even when nothing changed. For example, choosing an already chosen
        // package with 3 chosen reports 3 again.
        if (selected) selectedPackageNames.add(packageName) else selectedPackageNames.remove(packageName)
        selectionCallback?.invoke(selectedPackageNames.size)
    }
}
