package c.a.m.c

typealias StringHelper = com.oh.app.common.StringHelper
