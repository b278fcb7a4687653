/*
 * Makes the common StringHelper usable in this package, same name.
 */
package com.app.module.common

typealias StringHelper = com.oh.app.common.StringHelper
