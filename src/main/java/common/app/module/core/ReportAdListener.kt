/*
 * Another name for AdViewListener, usable here without its package.
 */
package common.app.module.core

typealias ReportAdListener = com.app.module.core.AdViewListener
