package c.a.m.c

typealias e82<VH> = common.app.module.core.FlexibleItem<VH>
