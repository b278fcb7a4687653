/*
 * Lets code in this package use the shared StringHelper without an import.
 */
package common.app.modules.utils

typealias StringHelper = com.oh.app.common.StringHelper
