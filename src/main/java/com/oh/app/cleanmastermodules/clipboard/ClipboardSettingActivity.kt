/*
 * Shows a settings screen with one switch that reads and stores the clipboard-enabled flag in
 * ClipboardSettings. onCreate inflates the layout and makes the status bar transparent in light
 * mode. It then pads the root view by the status bar height so content starts below the bar, and
 * installs the toolbar as the action bar. Every toggle of the switch is written to preferences at
 * once, and the toolbar's home button closes the screen.
 */
package com.oh.app.cleanmastermodules.clipboard

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import common.app.module.core.ClipboardSettings
import common.app.module.core.MenuItemHelper
import common.app.module.core.StatusBarHelper
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity

class ClipboardSettingActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clipboard_setting)

        val helper = StatusBarHelper.from(this)
        helper.applyTransparent()
        helper.applyLightMode()
        val rootView = findViewById<ViewGroup>(R.id.root_view)
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val switchControl = findViewById<SwitchCompat>(R.id.clipboard_switch)
        // The stored value is applied before the listener is attached, so loading it does not
        // write it back to preferences.
        switchControl.isChecked = ClipboardSettings.isEnabled()
        switchControl.setOnCheckedChangeListener { _, isChecked ->
            ClipboardSettings.preferences.putBoolean(ClipboardSettings.KEY_ENABLED, isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The id is resolved through MenuItemHelper rather than read from item; after finishing on
        // home, the item is still passed on to super.
        when (MenuItemHelper.resolveId("H0dRGQ==", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
