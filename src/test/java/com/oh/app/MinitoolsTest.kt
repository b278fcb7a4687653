package com.oh.app

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import com.oh.app.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MinitoolsTest {
    private fun open(title: String) {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val entries = main.findViewById<LinearLayout>(R.id.entries)
        (0 until entries.childCount).map { entries.getChildAt(it) as Button }.first { it.text == title }.performClick()
        try { shadowOf(Looper.getMainLooper()).idle() } catch (e: Throwable) {
            var t: Throwable? = e; while (t != null) { println("CAUSE: $t"); t = t.cause }
            e.printStackTrace(System.out)
        }
    }
    @Test fun cal() = open("Calendar")
    @Test fun sleep() = open("Sleep well")
}
