package core.app.module.common

/** An elapsed time in ms as seconds with one decimal, for the event log. */
fun Long.formatTime(): String = String.format(java.util.Locale.US, "%.1f", this / 1000.0)
