/*
 * Another name here for the com.oh.app.common StringHelper type.
 */
package c.a.m.c

typealias StringDecoder = com.oh.app.common.StringHelper
