/*
 * Lets this package use com.oh.app.common.InstalledAppInfo by its short name.
 */
package common.app.misc.core

typealias InstalledAppInfo = com.oh.app.common.InstalledAppInfo
