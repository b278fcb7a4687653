package c.a.m.c

typealias EventLogger = core.app.module.common.EventLogger
