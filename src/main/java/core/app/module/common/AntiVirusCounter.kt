/*
 * Names app.common.module.util.ScanStats AntiVirusCounter here; both names refer to one type.
 */
package core.app.module.common

typealias AntiVirusCounter = app.common.module.util.ScanStats
