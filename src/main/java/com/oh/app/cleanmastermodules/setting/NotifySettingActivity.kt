/*
 * Shows a screen of seven switches, each tied to one boolean key in NotifySettings.prefs. onCreate
 * reads every key with a default of true, so a key that was never written shows as on. Each switch
 * then gets a listener that writes the new value back on every toggle and logs an event only when
 * the switch is turned off. The status bar is made transparent and the root view is padded by its
 * height, and the toolbar's home button closes the screen through onOptionsItemSelected.
 */
package com.oh.app.cleanmastermodules.setting

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import core.app.module.common.EventLogger
import core.app.module.common.NotifySettings
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringHelper
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity

class NotifySettingActivity: BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_notify)

        // With the status bar transparent, the top padding on the root view is what keeps the
        // toolbar and switches out from under it.
        StatusBarHelper.of(this)
                .transparentStatusBar()
                .fitWindow()

        findViewById<ViewGroup>(R.id.root_view).apply {
            setPadding(0, StatusBarHelper.getStatusBarHeight(), 0, 0)
        }

        // Making the toolbar the action bar is what sends its home button to onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<SwitchCompat>(R.id.boost_notify_switch).apply {
            // The stored value is set before the listener is attached, so showing the saved state
            // neither writes it back nor logs an off event.
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.boost, true)

            // The write happens on every toggle, in both directions, before any logging.
            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.boost, isChecked)
                // Only switching off is logged; switching on just stores true.
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        // The same read, write and log pattern repeats for every switch, and each uses true as its
        // default; a new switch must use the same default to match a key that was never written.
        findViewById<SwitchCompat>(R.id.clean_notify_switch).apply {
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.clean, true)

            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.clean, isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        findViewById<SwitchCompat>(R.id.cpu_cooler_notify_switch).apply {
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.cpuCooler, true)

            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.cpuCooler, isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        findViewById<SwitchCompat>(R.id.battery_state_notify_switch).apply {
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.battery, true)

            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.battery, isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        findViewById<SwitchCompat>(R.id.security_notify_switch).apply {
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.security, true)

            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.security, isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        findViewById<SwitchCompat>(R.id.web_page_notify_switch).apply {
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.webPage, true)

            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.webPage, isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        findViewById<SwitchCompat>(R.id.clipboard_notify_switch).apply {
            isChecked = NotifySettings.prefs.getBoolean(NotifySettings.clipboard, true)

            setOnCheckedChangeListener { _, isChecked ->
                NotifySettings.prefs.putBoolean(NotifySettings.clipboard, isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        // After finish() the call still falls through to super, so the return value comes from the
        // base class rather than being true.
        return super.onOptionsItemSelected(item)
    }

}
