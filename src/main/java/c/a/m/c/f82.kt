package c.a.m.c

typealias f82<VH> = eu.davidea.flexibleadapter.items.IHeader<VH>
