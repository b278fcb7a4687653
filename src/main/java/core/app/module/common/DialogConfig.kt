package core.app.module.common

/** The texts of the "stop scanning?" dialog, and the event logged when the user stops. */
class DialogConfig(val title: String, val message: String, val confirmText: String, val cancelText: String, val event: String)
