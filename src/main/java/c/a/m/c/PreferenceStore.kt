/*
 * Exposes core.app.module.common PreferenceStore in this package by name.
 */
package c.a.m.c

typealias PreferenceStore = core.app.module.common.PreferenceStore
