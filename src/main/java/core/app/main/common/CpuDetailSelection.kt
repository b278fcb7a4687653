/*
 * Gives this package the core CpuDetailSelection type under the same name.
 */
package core.app.main.common

typealias CpuDetailSelection = common.app.module.core.CpuDetailSelection
