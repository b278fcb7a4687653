package com.oh.app.main

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.aboutwe.AboutWeActivity
import com.oh.app.cleanmastermodules.feedback.FeedbackActivity
import com.oh.app.cleanmastermodules.photomanager.PhotoManagerActivity
import com.oh.app.cleanmastermodules.photovideoclean.PhotoVideoCleanHomeActivity
import com.oh.framework.app.base.BaseAppCompatActivity

/** The launcher: one entry for each feature's start screen. */
class MainActivity : BaseAppCompatActivity() {

    private val entries = listOf(
        R.string.about_we_title to AboutWeActivity::class.java,
        R.string.feedback_title to FeedbackActivity::class.java,
        R.string.photo_video_clean_title to PhotoVideoCleanHomeActivity::class.java,
        R.string.photo_manager_title to PhotoManagerActivity::class.java,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val list = findViewById<LinearLayout>(R.id.entries)
        entries.forEach { (title, screen) ->
            list.addView(Button(this).apply {
                setText(title)
                setOnClickListener { startActivity(Intent(this@MainActivity, screen)) }
            })
        }
    }
}
