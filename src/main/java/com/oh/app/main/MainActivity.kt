package com.oh.app.main

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.oh.app.R
import com.oh.app.cleanmastermodules.aboutwe.AboutWeActivity
import com.oh.app.cleanmastermodules.callassistant.guide.GuideActivity
import com.oh.app.cleanmastermodules.callassistant.home.CallAssistantActivity
import com.oh.app.cleanmastermodules.feedback.FeedbackActivity
import com.oh.framework.app.base.BaseAppCompatActivity
import core.app.module.common.CallAssistantSettings

/** The launcher: one entry for each feature's start screen. */
class MainActivity : BaseAppCompatActivity() {

    /** (title, the screen to start when the entry is clicked) */
    private val entries = listOf<Pair<Int, () -> Class<*>>>(
        R.string.about_we_title to { AboutWeActivity::class.java },
        R.string.feedback_title to { FeedbackActivity::class.java },
        R.string.call_assistant_title to {
            if (CallAssistantSettings.isEnabled()) CallAssistantActivity::class.java else GuideActivity::class.java
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val list = findViewById<LinearLayout>(R.id.entries)
        entries.forEach { (title, screen) ->
            list.addView(Button(this).apply {
                setText(title)
                setOnClickListener { startActivity(Intent(this@MainActivity, screen())) }
            })
        }
    }
}
