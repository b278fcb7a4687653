/*
 * Makes the core WifiInfoStore usable in this package, same name.
 */
package com.app.module.common

typealias WifiInfoStore = core.app.module.common.WifiInfoStore
