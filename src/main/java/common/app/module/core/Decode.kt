package common.app.module.core

/** The string as the app shows it (see com.oh.app.common.StringHelper). */
fun String.decode(): String = com.oh.app.common.StringHelper.decode(this)
