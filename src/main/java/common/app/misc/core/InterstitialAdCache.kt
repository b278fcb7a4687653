/*
 * Lets this package use c.a.m.c.InterstitialAdCache by its short name.
 */
package common.app.misc.core

typealias InterstitialAdCache = c.a.m.c.InterstitialAdCache
