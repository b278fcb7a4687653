/*
 * Lets code in this package refer to c.a.m.c.StatusBarHelper by the name StatusBarHelper.
 */
package com.oh.app.common

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
