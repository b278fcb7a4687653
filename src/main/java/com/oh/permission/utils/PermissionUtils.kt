package com.oh.permission.utils

import com.oh.app.permission.PermissionDispatcher
import com.oh.framework.app.base.BaseApplication

object PermissionUtils {
    /** Whether the app must still ask to draw over other apps, which it does while it stops apps for the user. */
    fun needsRequest(): Boolean = PermissionDispatcher.checkPermission(BaseApplication.getContext(),
        PermissionDispatcher.PermissionType.SYSTEM_ALERT_WINDOW) == PermissionDispatcher.PermissionResult.DENIED
}
