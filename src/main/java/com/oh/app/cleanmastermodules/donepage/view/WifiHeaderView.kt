/*
 * Shows network delay, download speed and upload speed in a header inflated from
 * done_page_wifi_header. Three bar views and four point views together act as a signal meter. The
 * public setNet methods write the private properties, and their setters update the labels straight
 * away, so the views must already be bound by initView; every constructor does this first. Only
 * the download setter changes the meter, picking a band from the byte count.
 */
package com.oh.app.cleanmastermodules.donepage.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import c.a.m.c.FileSizeFormatter
import c.a.m.c.m30
import com.oh.app.R

@SuppressLint("")
class WifiHeaderView : RelativeLayout {
    /**
     * Setting this writes the number, followed by the result of m30.㦡, into delayLabel. The getter
     * only returns the stored value.
     */
    private var delayTime: Long = 0
        set(value) {
            field = value
            delayLabel.text = value.toString() + m30.㦡("")
        }
        get() {
            return field
        }
    lateinit var delayLabel: TextView
    lateinit var downloadLabel: TextView
    lateinit var uploadLabel: TextView
    lateinit var signActiveView1: View
    lateinit var signActiveView2: View
    lateinit var signActiveView3: View
    lateinit var signPointView1: View
    lateinit var signPointView2: View
    lateinit var signPointView3: View
    lateinit var signPointView4: View
    /**
     * The value is formatted by FileSizeFormatter.format with false, shown in downloadLabel and
     * then used to choose which meter views to light.
     */
    private var downloadSpeed: Long = 0
        set(value) {
            field = value
            downloadLabel.text = "${FileSizeFormatter.format(value, false)}${m30.㦡("")}"

            // Light up the signal bars according to the download speed
            if (value in 0 until (512 * 1024)) {
                signPointView1.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
            } else if (value in (512 * 1024) until (1024 * 1024)) {
                signActiveView1.visibility = View.VISIBLE
                signPointView2.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
            } else if (value in (1024 * 1024) until (1024 * 1024 + 512 * 1024)) {
                signActiveView1.visibility = View.VISIBLE
                signActiveView2.visibility = View.VISIBLE
                signPointView2.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
                signPointView3.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
            } else {
                signActiveView1.visibility = View.VISIBLE
                signActiveView2.visibility = View.VISIBLE
                signActiveView3.visibility = View.VISIBLE
                signPointView2.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
                signPointView3.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
                signPointView4.setBackgroundResource(R.drawable.done_page_wifi_enable_circle_sign)
            }
        }
        get() {
            return field
        }
    private var uploadSpeed: Long = 0
        set(value) {
            field = value
            // The formatter reads uploadSpeed back through its getter after the field is set, so
            // it formats the same value that was passed in.
            uploadLabel.text = "${FileSizeFormatter.format(uploadSpeed, false)}${m30.㦡("")}"
        }
        get() {
            return field
        }

    /**
     * Goes through the delayTime setter, so delayLabel is refreshed as a side effect.
     */
    fun setNetDelayTime(time: Long) {
        delayTime = time
    }

    fun getNetDelayTime() = delayTime

    fun setNetDownloadSpeed(bytes: Long) {
        downloadSpeed = bytes
    }

    fun getNetDownloadSpeed() = downloadSpeed

    fun setNetUploadSpeed(bytes: Long) {
        uploadSpeed = bytes
    }

    fun getNetUploadSpeed() = uploadSpeed

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Attaches the inflated layout to this view and caches the label, bar and point views that the
     * property setters write to. Calling it again would add a second copy of the layout.
     */
    fun initView(context: Context) {
        val root = LayoutInflater.from(context).inflate(R.layout.done_page_wifi_header, this, true)
        delayLabel = root.findViewById(R.id.net_delay_label)
        downloadLabel = root.findViewById(R.id.net_download_label)
        uploadLabel = root.findViewById(R.id.net_upload_label)
        signActiveView1 = root.findViewById(R.id.sign_active_view_1)
        signActiveView2 = root.findViewById(R.id.sign_active_view_2)
        signActiveView3 = root.findViewById(R.id.sign_active_view_3)
        signPointView1 = root.findViewById(R.id.sign_point_view_1)
        signPointView2 = root.findViewById(R.id.sign_point_view_2)
        signPointView3 = root.findViewById(R.id.sign_point_view_3)
        signPointView4 = root.findViewById(R.id.sign_point_view_4)
    }

}
