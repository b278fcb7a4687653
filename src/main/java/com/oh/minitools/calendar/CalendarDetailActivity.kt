/*
 * Shows one calendar entry on a full screen. The date, title, cover image resource and description
 * come from intent extras, keyed by the companion constants that CalendarView uses when it opens
 * this screen.
 */
package com.oh.minitools.calendar

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import shared.app.misc.core.StringHelper.decode

import com.oh.minitools.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarDetailActivity : AppCompatActivity() {
    companion object {
        @JvmField
        val dateExtra = decode("")
        @JvmField
        val titleExtra = decode("")
        @JvmField
        val coverExtra = decode("")
        @JvmField
        val descExtra = decode("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_detail)
        // If no date extra is sent, the screen shows today's date, formatted with the Chinese
        // locale.
        val dateStr = intent.extras?.getString(dateExtra) ?: SimpleDateFormat(decode("")
            , Locale.CHINA).format(Date())
        val title = intent.extras?.getString(titleExtra) ?: ""
        // The cover is a drawable resource id. It falls back to 0 when the extras bundle is
        // missing.
        val cover = intent.extras?.getInt(coverExtra) ?: 0
        val desc = intent.extras?.getString(descExtra) ?: ""
        findViewById<TextView>(R.id.tv_date).text = dateStr
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_desc).text = desc
        findViewById<ImageView>(R.id.iv_cover).setImageResource(cover)
        // The back icon closes only this screen and returns to the caller.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
