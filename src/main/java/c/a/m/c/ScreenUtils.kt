package c.a.m.c

typealias ScreenUtils = common.app.module.core.ScreenUtils
