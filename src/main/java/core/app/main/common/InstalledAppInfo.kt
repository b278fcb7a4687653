/*
 * Gives this package the shared InstalledAppInfo type under the same name.
 */
package core.app.main.common

typealias InstalledAppInfo = com.oh.app.common.InstalledAppInfo
