package core.app.module.common

import c.a.m.c.e82

/** The risk-list row that proposes the call assistant; it asks the call permissions before it is fixed. */
interface CallAssistantItem {
    val isFirst: Boolean
    val isDone: Boolean
    val pendingCallback: (e82<*>) -> Unit

    fun settingsKey(): String

    fun invokeAction(callback: ((e82<*>) -> Unit)?)

    fun fix(callback: (e82<*>) -> Unit)
}
