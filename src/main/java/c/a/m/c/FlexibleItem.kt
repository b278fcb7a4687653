package c.a.m.c

typealias FlexibleItem = common.app.misc.core.FlexibleItem
