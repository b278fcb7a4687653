/*
 * Shows the call assistant's introduction screen and gets the permissions it needs before opening
 * CallAssistantActivity. Tapping the guide button, or launching with the auto-request extra set to
 * true, runs requestRequiredPermissions. That method goes straight on if nothing is missing, asks
 * the system for the permissions that can still be requested, or shows a dialog pointing to the
 * permission settings when every missing one was refused for good. A system permission result,
 * granted or not, ends in startCallAssistant, which marks the guide as completed.
 */
package com.oh.app.cleanmastermodules.callassistant.guide

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import common.app.modules.core.CallAssistantSettings
import common.app.modules.core.ScreenUtils
import common.app.modules.core.StatusBarHelper
import common.app.modules.core.StringHelper
import common.app.modules.core.CollectionsUtils
import common.app.modules.core.PreferenceStore
import common.app.modules.core.EventLogger
import com.oh.app.R
import com.oh.app.cleanmastermodules.callassistant.home.CallAssistantActivity
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.permission.utils.PermissionUtils

class GuideActivity : BaseAppCompatActivity() {

    companion object {
        val LOG_TAG = StringHelper.decode("")
        val EXTRA_AUTO_REQUEST = StringHelper.decode("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_assistant_guide)

        StatusBarHelper.create(this).apply {
            makeTransparent()
            setStyle()
        }
        findViewById<View>(R.id.root_view).apply {
            // The status bar is made transparent, so the root view is pushed down by the bar's
            // height to keep the toolbar out from under it.
            setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.button).apply {
            setOnClickListener { onGuideButtonClick(it) }
        }

        if (intent.getBooleanExtra(EXTRA_AUTO_REQUEST, false))
            requestRequiredPermissions()
        EventLogger.report(StringHelper.decode(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (CallAssistantSettings.getMissingPermissions(this, true).isEmpty())
            EventLogger.report(StringHelper.decode(""), null)
        // The assistant opens whether or not everything was granted. The check above only decides
        // whether the success event is reported.
        startCallAssistant()
    }

    fun startCallAssistant() {
        CallAssistantSettings.setGuideCompleted(true)
        startActivity(Intent(this, CallAssistantActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP clears anything above an existing CallAssistantActivity
            // and hands it this intent instead of stacking a second copy. finish then removes the
            // guide.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
        finish()
    }

    fun requestRequiredPermissions() {
        // Before Android 6.0, permissions are granted at install time, so there is nothing to
        // request at runtime.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            startCallAssistant()
            return
        }

        val missingPermissions = CallAssistantSettings.getMissingPermissions(this, false)
        if (!missingPermissions.any()) {
            startCallAssistant()
            return
        }

        val prefs = PreferenceStore.getStore(CallAssistantSettings.PREF_NAME)
        // Example: on the first run, asked is false, so every missing permission goes into the
        // request. On later runs, a permission with no rationale to show is left out.
        val asked = prefs.getBoolean(CallAssistantSettings.KEY_PERMISSIONS_ASKED, false)
        val needRationalePermissions = arrayListOf<String>()
        missingPermissions.forEach { permission ->
            // Asked before and no rationale to show: the user refused it for good, only the settings grant it
            if (!asked || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRationalePermissions.add(permission)
            }
        }
        if (needRationalePermissions.any()) {
            // Set before the request, so the next call can tell a permanent refusal apart from a
            // first request.
            prefs.putBoolean(CallAssistantSettings.KEY_PERMISSIONS_ASKED, true)
            // The answer arrives in onRequestPermissionsResult, which continues to the assistant.
            requestPermissions(needRationalePermissions.toTypedArray(), 0)
        }
        else {
            // No permission can be requested directly, so show a dialog instead
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prevent_back, null)
            dialogView.apply {
                val titleLabel = findViewById<TextView>(R.id.titleLabel)
                val contentLabel = findViewById<TextView>(R.id.contentLabel)
                val okButton = findViewById<Button>(R.id.okButton)
                val cancelButton = findViewById<Button>(R.id.cancelButton)

                titleLabel.text = StringHelper.decode("")
                contentLabel.text = StringHelper.decode("")
                okButton.text = StringHelper.decode("")
                cancelButton.text = StringHelper.decode("")

                okButton.setOnClickListener { onOkButtonClick(it, missingPermissions) }
                findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener { onCloseButtonClick(it) }
                cancelButton.setOnClickListener { onCancelButtonClick(it) }
            }
            Dialog(this).apply {
                setContentView(dialogView)
                showDialog(this)
                // Makes the dialog the screen width minus 24 dp, while its height follows its
                // content.
                window?.setLayout(ScreenUtils.getScreenWidth() - CollectionsUtils.dpToPx(24), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    private fun onGuideButtonClick(view: View) {
        requestRequiredPermissions()
        EventLogger.report(StringHelper.decode(""), null)
    }

    private fun onOkButtonClick(view: View, missingPermissions: List<String>) {
        dismissDialog()
        // Sends the user to the permission settings, the only place where permissions refused for
        // good can still be granted.
        PermissionUtils.openPermissionSettings(this)
    }

    private fun onCloseButtonClick(view: View) {
        // Close and cancel both just call dismissDialog, leaving the user on the guide screen.
        dismissDialog()
    }

    private fun onCancelButtonClick(view: View) {
        dismissDialog()
    }
}
