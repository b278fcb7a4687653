package common.app.module.core

typealias GlideInstance = c.a.m.c.GlideInstance
