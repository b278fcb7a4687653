/*
 * Short name here for com.app.module.core.ReportCallback, used unchanged.
 */
package core.app.module.common

typealias ReportCallback = com.app.module.core.ReportCallback
