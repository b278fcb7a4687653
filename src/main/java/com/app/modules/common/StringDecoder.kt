/*
 * Gives the common StringHelper the name StringDecoder in this package.
 */
package com.app.modules.common

typealias StringDecoder = com.oh.app.common.StringHelper
