/*
 * Lets this package use com.oh.app.common.InstalledAppsProvider by its short name.
 */
package common.app.module.common

typealias InstalledAppsProvider = com.oh.app.common.InstalledAppsProvider
