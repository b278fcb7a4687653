/*
 * Short name here for common.app.modules.core.PhotoScanCache, used unchanged.
 */
package core.app.module.common

typealias PhotoScanCache = common.app.modules.core.PhotoScanCache
