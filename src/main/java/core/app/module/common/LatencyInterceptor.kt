/*
 * Short name here for com.app.module.common.SpeedRecorderInterceptor, used unchanged.
 */
package core.app.module.common

typealias LatencyInterceptor = com.app.module.common.SpeedRecorderInterceptor
