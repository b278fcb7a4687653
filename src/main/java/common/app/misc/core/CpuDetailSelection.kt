/*
 * Lets this package reach the shared common.app.module.core.CpuDetailSelection state directly.
 */
package common.app.misc.core

typealias CpuDetailSelection = common.app.module.core.CpuDetailSelection
