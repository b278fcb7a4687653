package common.app.module.core

/** The CPU-cooler detail page's test groups, given by the remote config; without it no group is assigned. */
object CpuDetailSelection {
    fun isCpuDetailA(): Boolean = false

    fun isCpuDetailB(): Boolean = false
}
