/*
 * Names app.common.module.util.ScanRecord AntiVirusSettings here; both names refer to one type.
 */
package core.app.module.common

typealias AntiVirusSettings = app.common.module.util.ScanRecord
