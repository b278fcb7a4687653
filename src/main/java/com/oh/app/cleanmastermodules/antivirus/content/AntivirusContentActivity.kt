/*
 * Shows an antivirus intro screen that either closes or starts AntiVirusScanActivity, and reports
 * close, start and destroy to CleanEventLogger or ScanEventLogger depending on which caller opened
 * it. The caller is read once from an intent extra in onCreate into sourceTag, and each later
 * handler matches against that value.
 */
package com.oh.app.cleanmastermodules.antivirus.content

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.app.module.common.CleanEventLogger
import com.app.module.common.ScanEventLogger
import com.app.module.common.StatusBarHelper
import com.app.module.common.StringHelper
import com.oh.app.R
import com.oh.app.cleanmastermodules.antivirus.AntiVirusScanActivity
import com.oh.framework.app.base.BaseAppCompatActivity

class AntivirusContentActivity : BaseAppCompatActivity() {

    /**
     * Holds the caller's tag; it stays as initialized when the extra is absent, and a value
     * matching neither branch means no event is logged.
     */
    var sourceTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_for_activity_antivirus_magnifier_style)
        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.transparent()
        // The status bar is made transparent, so the root view below is padded by the bar's height
        // to keep content from drawing under it.
        statusBarHelper.setup()
        findViewById<View>(R.id.root_view).apply {
            setPadding(0, StatusBarHelper.statusBarHeight, 0, paddingBottom)
        }

        sourceTag = intent.getStringExtra(StringHelper.decode("")) ?: ""

        findViewById<View>(R.id.close_image_view).setOnClickListener {
            finish()
            // The event is logged after finish() because finish only schedules closing, so the
            // listener still runs to the end.
            when (sourceTag) {
                StringHelper.decode("") -> CleanEventLogger.logClose(StringHelper.decode(""))
                StringHelper.decode("") -> ScanEventLogger.logClose(StringHelper.decode(""))
            }
        }
        findViewById<View>(R.id.button).setOnClickListener {
            // The scan screen is launched before this one finishes, so the user moves straight to
            // the scan rather than back to the previous screen.
            startActivity(Intent(this, AntiVirusScanActivity::class.java))
            finish()
            when (sourceTag) {
                StringHelper.decode("") -> CleanEventLogger.logStart(StringHelper.decode(""))
                StringHelper.decode("") -> ScanEventLogger.logStart(StringHelper.decode(""))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also runs after either button calls finish(), so a close or start is followed by a
        // destroy event for the same source.
        when (sourceTag) {
            StringHelper.decode("") -> CleanEventLogger.logDestroy(StringHelper.decode(""))
            StringHelper.decode("") -> ScanEventLogger.logDestroy(StringHelper.decode(""))
        }
    }
}
