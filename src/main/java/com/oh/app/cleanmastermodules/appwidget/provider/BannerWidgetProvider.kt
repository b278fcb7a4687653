/*
 * Keeps the banner-widget flag in WidgetState in step with the widget lifecycle that
 * AppWidgetProvider reports. The flag is set when the first instance is placed or any update
 * arrives, and cleared when the last instance is removed. Enabling also logs an event with the
 * device brand.
 */
package com.oh.app.cleanmastermodules.appwidget.provider

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Build
import core.app.module.common.EventLogger
import core.app.module.common.StringHelper
import core.app.module.common.WidgetState

class BannerWidgetProvider : AppWidgetProvider() {

    companion object {
        val TAG = StringHelper.decode("")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        StringHelper.decode("")
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        StringHelper.decode("")
        WidgetState.setBannerEnabled(false)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        StringHelper.decode("")
        WidgetState.setBannerEnabled(true)
        EventLogger.logEvent(StringHelper.decode(""), StringHelper.decode(""), Build.BRAND)
    }

    /**
     * Setting the flag again here makes it true whenever the system updates an existing instance,
     * not only after onEnabled.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        StringHelper.decode("")
        WidgetState.setBannerEnabled(true)
    }
}
