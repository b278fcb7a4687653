package common.app.modules.core

typealias GlideInstance = c.a.m.c.GlideInstance
