/*
 * Lets this package use com.oh.app.common.InstalledAppsProvider by its short name.
 */
package common.app.misc.core

typealias InstalledAppsProvider = com.oh.app.common.InstalledAppsProvider
