/*
 * Makes the c.a.m.c status bar helper usable here, same name.
 */
package com.app.module.core

typealias StatusBarHelper = c.a.m.c.StatusBarHelper
