package common.app.module.core

typealias EventLogger = c.a.m.c.EventLogger
