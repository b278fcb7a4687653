/*
 * Makes the core SmartLockController usable here under the same name.
 */
package com.app.module.core

typealias SmartLockController = core.app.module.common.SmartLockController
