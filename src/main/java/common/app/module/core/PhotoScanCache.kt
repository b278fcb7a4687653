/*
 * Points this package's name at the scan cache in common.app.modules.core.
 */
package common.app.module.core

typealias PhotoScanCache = common.app.modules.core.PhotoScanCache
