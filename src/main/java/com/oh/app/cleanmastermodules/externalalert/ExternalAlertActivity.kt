package com.oh.app.cleanmastermodules.externalalert

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle

import com.oh.app.common.ExternalAlertManager

class ExternalAlertActivity : Activity() {

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only touches the manager so that it gets initialized
        ExternalAlertManager


        finish()
    }
}
