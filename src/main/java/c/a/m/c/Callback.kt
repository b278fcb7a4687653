/*
 * A function type that takes one P and returns an R.
 */
package c.a.m.c

typealias Callback<P, R> = (P) -> R
