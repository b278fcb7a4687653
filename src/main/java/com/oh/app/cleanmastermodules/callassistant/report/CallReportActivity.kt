/*
 * Shows a one-time report dialog after a call, built from intent extras: name, number, call time,
 * an incoming flag and a blocked flag. onCreate only copies the extras into fields, and the dialog
 * itself is built on the first window focus change, guarded by dialogShown. Companion handlers,
 * attached as click listeners, read and update those same fields. They call the number, toggle
 * blocking through CallAssistantSettings and flip the label, send a contact insert intent, or open
 * a popup menu whose entry writes false to the assistant's enabled setting. Dismissing the dialog
 * finishes the activity, and finish suppresses the exit animation.
 */
package com.oh.app.cleanmastermodules.callassistant.report

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import common.app.module.core.ArrayUtils
import common.app.module.core.CallAssistantSettings
import common.app.module.core.CallHelper
import common.app.module.core.EventLogger
import common.app.module.core.PreferenceStore
import common.app.module.core.ReportAdListener
import common.app.module.core.StringDecoder
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.cleanmastermodules.callassistant.data.BlackListData
import com.oh.framework.app.base.BaseAppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date

class CallReportActivity : BaseAppCompatActivity() {

    var phoneNumber: String? = null
    var displayName: String? = null
    var callTime: Long = 0
    var isIncoming = false
    /**
     * Starts from the intent extra and is flipped by onBlockClick after every block or unblock, so
     * the next tap always does the opposite action.
     */
    var isBlocked = false
    var expressAdView: OhExpressAdView? = null
    /**
     * Created lazily by the first onMenuClick and reused on later taps.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Set before the dialog is built, so every later focus change, gained or lost, returns early
     * and only one dialog is ever created.
     */
    var dialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ArrayUtils.setup(this)

        // Missing string extras become empty strings, so the title, call and contact code receive
        // a value even when the sender left them out.
        displayName = intent.getStringExtra(EXTRA_NAME)
        if (displayName == null) {
            displayName = ""
        }
        phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)
        if (phoneNumber == null) {
            phoneNumber = ""
        }
        // A missing time defaults to 0, which formats as the epoch moment rather than failing.
        callTime = intent.getLongExtra(EXTRA_CALL_TIME, 0)
        isIncoming = intent.getBooleanExtra(EXTRA_IS_INCOMING, false)
        isBlocked = intent.getBooleanExtra(EXTRA_IS_BLOCKED, false)

        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations after super.finish removes the window exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (expressAdView != null) {
            expressAdView!!.destroy()
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (dialogShown) {
            return
        }
        dialogShown = true
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.call_assistant_block_report_dialog, null)
        view.findViewById<View>(R.id.close_view).setOnClickListener { view -> onCloseClick(this@CallReportActivity, view) }
        view.findViewById<View>(R.id.setting_view).setOnClickListener { view -> onMenuClick(this@CallReportActivity, view) }
        val titleTextView = view.findViewById<TextView>(R.id.title_label)
        // Prefers the contact name and falls back to the number when the name is empty.
        titleTextView.text = if (!TextUtils.isEmpty(displayName)) displayName else phoneNumber

        val iconTextView = view.findViewById<TextView>(R.id.icon_text_view)
        val iconImageView = view.findViewById<ImageView>(R.id.icon_image_view)
        // A letter tile appears only for a non-empty name whose first character passes
        // CallAssistantSettings.isNameInitial. If "Anna" passes, the tile shows "A"; every other
        // case shows the image icon instead.
        if (displayName != null) {
            if (displayName!!.isNotEmpty()) {
                if (CallAssistantSettings.isNameInitial(displayName!![0])) {
                    iconTextView.visibility = View.VISIBLE
                    iconImageView.visibility = View.INVISIBLE
                    iconTextView.text = displayName!![0].toString()
                } else {
                    iconTextView.visibility = View.INVISIBLE
                    iconImageView.visibility = View.VISIBLE
                }
            } else {
                iconTextView.visibility = View.INVISIBLE
                iconImageView.visibility = View.VISIBLE
            }
        } else {
            iconTextView.visibility = View.INVISIBLE
            iconImageView.visibility = View.VISIBLE
        }

        val subtitleLabel = view.findViewById<TextView>(R.id.subtitle_label)
        val dateFormat = SimpleDateFormat(StringDecoder.decode(""))
        val timeString = dateFormat.format(Date(callTime))
        if (isIncoming) {
            subtitleLabel.text = getString(R.string.call_assistant_report_incoming_time, timeString)
        } else {
            subtitleLabel.text = getString(R.string.call_assistant_report_call_time, timeString)
        }

        val addImageView = view.findViewById<ImageView>(R.id.add_image_view)
        // The add-contact listener is attached only when there is no name. With a name, a
        // different icon is shown and this container gets no click handler here.
        if (TextUtils.isEmpty(displayName)) {
            addImageView.setImageResource(R.drawable.svg_call_assistant_add_contacts_1)
            view.findViewById<View>(R.id.add_container).setOnClickListener { view -> onAddContactClick(this@CallReportActivity, view) }
        } else {
            addImageView.setImageResource(R.drawable.svg_call_assistant_add_contacts_2)
        }

        val blockTitleLabel = view.findViewById<TextView>(R.id.block_title)
        if (isBlocked) {
            blockTitleLabel.text = getString(R.string.cancel_block_incoming_call)
        } else {
            blockTitleLabel.text = getString(R.string.block_incoming_call)
        }

        view.findViewById<View>(R.id.call_container).setOnClickListener { view -> onCallClick(this@CallReportActivity, view) }
        view.findViewById<View>(R.id.block_container).setOnClickListener { view -> onBlockClick(this@CallReportActivity, view) }

        val adContainer: ViewGroup = view.findViewById(R.id.ad_container)
        val analytics = AdAnalytics(StringDecoder.decode(""), StringDecoder.decode(""))
        analytics.track()
        this.expressAdView = OhExpressAdView(this, StringDecoder.decode(""))
        this.expressAdView!!.setExpressAdViewListener(ReportAdListener(analytics))
        adContainer.removeAllViews()
        adContainer.addView(this.expressAdView)

        EventLogger.logEvent(StringDecoder.decode(""), null)
        builder.setView(view)
        // Not cancelable, so back presses and outside touches do not close it. Once it is
        // dismissed, the listener below finishes the activity.
        builder.setCancelable(false)
        builder.setOnDismissListener { dialogInterface ->
            onDialogDismiss(
                this@CallReportActivity,
                dialogInterface
            )
        }

        showDialog(builder.create())
    }

    companion object {
        @JvmField
        val EXTRA_NAME = StringDecoder.decode("")
        @JvmField
        val EXTRA_PHONE_NUMBER = StringDecoder.decode("")
        @JvmField
        val EXTRA_CALL_TIME = StringDecoder.decode("")
        @JvmField
        val EXTRA_IS_INCOMING = StringDecoder.decode("")
        @JvmField
        val EXTRA_IS_BLOCKED = StringDecoder.decode("")

        @JvmStatic
        fun onDialogDismiss(activity: CallReportActivity, dialog: DialogInterface) {
            activity.finish()
        }

        @JvmStatic
        fun onCloseClick(activity: CallReportActivity, view: View) {
            activity.closeDialog()
        }

        @JvmStatic
        fun onMenuClick(activity: CallReportActivity, view: View) {
            // The popup is built once and stored on the activity. Later taps only show it again if
            // it is not already showing.
            if (activity.popupWindow == null) {
                val menuView = LayoutInflater.from(activity).inflate(R.layout.call_assistant_call_report_menu, null)
                menuView.findViewById<View>(R.id.close_view).setOnClickListener { view -> onCloseMenuClick(activity, view) }
                val popupWindow = PopupWindow(menuView)
                activity.popupWindow = popupWindow
                popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow.isFocusable = true
                popupWindow.isOutsideTouchable = true
                // Giving the popup a background drawable, together with isOutsideTouchable, is
                // what lets a touch outside close it on older Android versions.
                popupWindow.setBackgroundDrawable(BitmapDrawable())
                popupWindow.update()
            }
            if (!activity.popupWindow!!.isShowing) {
                // The x offset is 25 dp shifted left. At a density of 3.0 that is -75 px,
                // truncated to an int.
                activity.popupWindow!!.showAsDropDown(view, (-activity.resources.displayMetrics.density * 25.0f).toInt(), 0)
            }
        }

        @JvmStatic
        fun onCloseMenuClick(activity: CallReportActivity, view: View) {
            // Writes false under KEY_ENABLED in the call assistant preferences, then closes the
            // popup and finishes the activity. Finishing then triggers the dialog's dismissal
            // path.
            PreferenceStore.getPreferences(CallAssistantSettings.PREF_NAME).setBoolean(CallAssistantSettings.KEY_ENABLED, false)
            activity.popupWindow?.dismiss()
            activity.finish()
        }

        @JvmStatic
        fun onCallClick(activity: CallReportActivity, view: View) {
            // Falls back to an empty string if phoneNumber is somehow null.
            CallHelper.call(activity, activity.phoneNumber ?: "")
        }

        @JvmStatic
        fun onBlockClick(activity: CallReportActivity, view: View) {
            val phoneNumber = activity.phoneNumber
            // unblock takes a list of plain numbers, while block takes a list of
            // BlackListData.Item pairing the number with the name. The flag flips only after the
            // call and only inside this null check.
            if (phoneNumber != null) {
                val name = activity.displayName ?: ""
                if (activity.isBlocked) {
                    CallAssistantSettings.unblock(ArrayUtils.toList(phoneNumber))
                } else {
                    CallAssistantSettings.block(ArrayUtils.toList(BlackListData.Item(phoneNumber, name)))
                }
                activity.isBlocked = !activity.isBlocked
                // The label is looked up beneath the clicked view, so it is found only if
                // block_title sits inside block_container.
                view.findViewById<TextView>(R.id.block_title).setText(
                    if (activity.isBlocked) R.string.cancel_block_incoming_call else R.string.block_incoming_call)
            }
        }

        @JvmStatic
        fun onAddContactClick(activity: CallReportActivity, view: View) {
            val name = activity.displayName
            val phoneNumber = activity.phoneNumber ?: ""

            val intent = Intent(StringDecoder.decode(""), Uri.withAppendedPath(Uri.parse(StringDecoder.decode("")), StringDecoder.decode("")))
            intent.type = StringDecoder.decode("")
            // With no name, the phone number is put in the name's place, so the first extra is
            // never left without a value. The number is also always added under the second key
            // below.
            if (TextUtils.isEmpty(name)) {
                intent.putExtra(StringDecoder.decode(""), phoneNumber)
            } else {
                intent.putExtra(StringDecoder.decode(""), name)
            }
            intent.putExtra(StringDecoder.decode(""), phoneNumber)
            activity.startActivity(intent)
        }
    }
}
