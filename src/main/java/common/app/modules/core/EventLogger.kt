package common.app.modules.core

typealias EventLogger = c.a.m.c.EventLogger
