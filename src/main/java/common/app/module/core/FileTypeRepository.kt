/*
 * Gives core.app.module.common.ScanResultCache the name FileTypeRepository in this package.
 */
package common.app.module.core

typealias FileTypeRepository = core.app.module.common.ScanResultCache
