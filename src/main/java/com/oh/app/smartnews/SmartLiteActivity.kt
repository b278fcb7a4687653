package com.oh.app.smartnews

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.oh.framework.app.base.BaseAppCompatActivity

/** Base of the smart screens shown over the lock screen. */
abstract class SmartLiteActivity : BaseAppCompatActivity() {

    /** 1: the locker screen, 0: the news screen. */
    open val screenType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    fun dismissScreen() {
        finish()
    }
}
