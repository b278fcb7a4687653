package common.app.module.core

typealias ArrayUtils = c.a.m.c.ArrayUtils
