/*
 * Runs the main settings screen: three buttons open the notify settings, virus ignore list and
 * boost ignore list screens, and four switches control stored options. The call assistant switch
 * has the only multi-step flow: turning it on checks for missing permissions and either enables it
 * at once or asks for them. onRequestPermissionsResult then re-checks and either enables the
 * feature or resets the switch. onResume syncs the switch from CallAssistantSettings each time the
 * screen comes back. callAssistantSwitch is the state these three methods share, so it must be
 * assigned in onCreate before they run.
 */
package com.oh.app.cleanmastermodules.setting

import addon.bridge.client.dispatch.ContextDispatcher
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import core.app.module.common.CallAssistantSettings
import core.app.module.common.EventLogger
import core.app.module.common.PreferenceStore
import core.app.module.common.SettingKeys
import core.app.module.common.SmartLockController
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringHelper
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.permission.utils.PermissionUtils

class SettingActivity : BaseAppCompatActivity() {

    /**
     * Assigned in onCreate and read later by onRequestPermissionsResult and onResume, which the
     * activity lifecycle calls only after onCreate.
     */
    lateinit var callAssistantSwitch: SwitchCompat

    /**
     * Activity.requestPermissions needs API 23, and the lint check for that is suppressed here.
     */
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        StatusBarHelper.of(this)
                .transparentStatusBar()
                .fitWindow()

        findViewById<ViewGroup>(R.id.root_view).apply {
            setPadding(0, StatusBarHelper.getStatusBarHeight(), 0, 0)
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<View>(R.id.notify_setting_button)
                .setOnClickListener {
                    startActivity(Intent(this, NotifySettingActivity::class.java))
                    // The event is logged after the next screen is started, once per tap.
                    EventLogger.log(StringHelper.get(""), null)
                }

        findViewById<View>(R.id.virus_ignore_list_button)
                .setOnClickListener {
                    startActivity(Intent(this, VirusIgnoreListActivity::class.java))
                }

        findViewById<View>(R.id.phone_boost_ignore_button)
                .setOnClickListener {
                    startActivity(Intent(this, BoostIgnoreListActivity::class.java))
                }

        findViewById<SwitchCompat>(R.id.notify_setting_switch).apply {
            // Uses true as the default, so the switch shows on until the user first turns it off.
            isChecked = PreferenceStore.getStore(SettingKeys.prefsName)
                    .getBoolean(SettingKeys.notifySettingKey, true)

            setOnCheckedChangeListener { _, isChecked ->
                PreferenceStore.getStore(SettingKeys.prefsName).putBoolean(SettingKeys.notifySettingKey, isChecked)
                // Runs after the preference write on every toggle, in both directions.
                ContextDispatcher.instance.dispatch(this@SettingActivity)
                if (!isChecked) {
                    // Each direction has its own log call, so on and off are logged separately.
                    EventLogger.log(StringHelper.get(""), null)
                } else {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        callAssistantSwitch = findViewById(R.id.call_assistant_switch)
        callAssistantSwitch.apply {
            // The saved state is set before the listener is attached, so this assignment does not
            // start the permission flow.
            isChecked = CallAssistantSettings.isEnabled()

            setOnCheckedChangeListener { _, isChecked ->
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    if (isChecked) {
                        // Enable right away only when no permission is missing, else ask for the missing ones
                        val permissions = CallAssistantSettings.getMissingPermissions(this@SettingActivity, false)
                        if (permissions.isEmpty()) {
                            CallAssistantSettings.setEnabled(true)
                        } else {
                            // The switch stays checked while the request is shown, but the setting
                            // is not enabled yet; the result is handled in
                            // onRequestPermissionsResult, which ignores the request code 0.
                            requestPermissions(permissions.toTypedArray(), 0)
                        }
                    } else {
                        // Turning the feature off needs no permission check, so it takes effect at
                        // once.
                        CallAssistantSettings.setEnabled(false)
                        EventLogger.log(StringHelper.get(""), null)
                    }
                }

            }
        }

        findViewById<SwitchCompat>(R.id.screen_locker_switch).apply {
            isChecked = SmartLockController.isScreenLockerEnabled()

            setOnCheckedChangeListener { _, isChecked ->
                SmartLockController.setScreenLockerEnabled(isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        findViewById<SwitchCompat>(R.id.smart_charging_switch).apply {
            isChecked = SmartLockController.isSmartChargingEnabled()

            setOnCheckedChangeListener { _, isChecked ->
                SmartLockController.setSmartChargingEnabled(isChecked)
                if (!isChecked) {
                    EventLogger.log(StringHelper.get(""), null)
                }
            }
        }

        // Logged once each time the screen is created.
        EventLogger.log(StringHelper.get(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Ignores requestCode and the grant arrays and asks CallAssistantSettings again, this time
     * passing true. If two permissions were missing and only one was granted, the list is still
     * not empty, so the switch is unchecked, the in-app permission request runs, and the feature
     * is disabled.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (CallAssistantSettings.getMissingPermissions(this, true).isEmpty()) {
            CallAssistantSettings.setEnabled(true)
            Toast.makeText(this, StringHelper.get(""), Toast.LENGTH_SHORT).show()
        } else {
            // Setting isChecked here calls the listener, and its RESUMED check decides whether the
            // off branch also runs.
            callAssistantSwitch.isChecked = false
            PermissionUtils.requestPermissionsInApp(this)
            CallAssistantSettings.setEnabled(false)
        }

    }

    override fun onResume() {
        super.onResume()

        // Re-reads the stored state each time the screen returns, so the switch matches the
        // setting after the permission flow or any change made elsewhere.
        callAssistantSwitch.isChecked = CallAssistantSettings.isEnabled()
    }
}
