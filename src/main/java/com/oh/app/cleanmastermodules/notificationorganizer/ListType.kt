/*
 * Declares a marker annotation that is kept only in source.
 */
package com.oh.app.cleanmastermodules.notificationorganizer

@Retention(AnnotationRetention.SOURCE)
annotation class ListType
