/*
 * Gives this package the shared InstalledAppsProvider under the same name, unchanged.
 */
package core.app.main.common

typealias InstalledAppsProvider = com.oh.app.common.InstalledAppsProvider
