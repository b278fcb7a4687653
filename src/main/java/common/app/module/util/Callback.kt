package common.app.module.util

/** Called with each new colour of an animated background. */
typealias Callback = (Int) -> Unit
