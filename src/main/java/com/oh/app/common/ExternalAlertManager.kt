package com.oh.app.common

/** Out-of-app alerts; the alert activity only makes sure this is loaded. */
object ExternalAlertManager
