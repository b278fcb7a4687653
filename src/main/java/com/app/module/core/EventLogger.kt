/*
 * Makes the core EventLogger usable in this package, same name.
 */
package com.app.module.core

typealias EventLogger = core.app.module.common.EventLogger
