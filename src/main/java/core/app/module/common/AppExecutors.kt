package core.app.module.common

typealias AppExecutors = c.a.m.c.AppExecutors
