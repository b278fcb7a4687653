package c.a.m.c

typealias Function0<R> = () -> R
