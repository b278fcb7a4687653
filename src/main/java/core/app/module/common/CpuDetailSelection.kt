/*
 * Gives this package the short name CpuDetailSelection for
 * common.app.module.core.CpuDetailSelection.
 */
package core.app.module.common

typealias CpuDetailSelection = common.app.module.core.CpuDetailSelection
