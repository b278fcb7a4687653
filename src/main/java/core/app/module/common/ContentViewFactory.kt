/*
 * Builds a fresh RemoteViews on each call and reads ToggleState at that moment. A changed level or
 * CPU state therefore shows only after the caller rebuilds and reposts the notification.
 */
package core.app.module.common

import android.app.PendingIntent
import android.content.Intent
import android.widget.RemoteViews
import com.oh.app.R
import com.oh.app.cleanmastermodules.cpucooler.CpuScanActivity
import com.oh.app.cleanmastermodules.phoneboost.PhoneBoostScanActivity
import com.oh.framework.app.base.BaseApplication

/** The toggle bar from [ToggleState]: the memory level (tap: phone boost) and the CPU state (tap: CPU cooler). */
class ContentViewFactory : ToggleContentProvider {

    override fun createContentView(): RemoteViews {
        val context = BaseApplication.getContext()
        val views = RemoteViews(context.packageName, R.layout.notification_toggle)
        views.setTextViewText(R.id.toggle_level_label, context.getString(R.string.toggle_memory_level, ToggleState.level))
        views.setTextViewText(R.id.toggle_cpu_label,
            context.getString(if (ToggleState.cpuSelected) R.string.toggle_cpu_hot else R.string.toggle_cpu_normal))
        // Each label's view id doubles as its PendingIntent request code, which keeps the two
        // intents apart. NEW_TASK is needed because they start activities from outside an
        // activity.
        listOf(R.id.toggle_level_label to PhoneBoostScanActivity::class.java, R.id.toggle_cpu_label to CpuScanActivity::class.java)
            .forEach { (id, screen) ->
                val intent = Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Recent Android requires a mutability flag such as FLAG_IMMUTABLE.
                // FLAG_UPDATE_CURRENT updates a matching PendingIntent instead of making another.
                views.setOnClickPendingIntent(id, PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            }
        return views
    }
}
