/*
 * Another name for the common StringHelper, the same type as the StringHelper alias here.
 */
package com.app.module.common

typealias StringDecoder = com.oh.app.common.StringHelper
