/*
 * Makes the common EventLogger usable here under the same name.
 */
package com.app.module.common

typealias EventLogger = com.oh.app.common.EventLogger
