package com.oh.app

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import com.oh.app.main.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Clicks [main]'s entry labelled [title], as the user opens a feature. */
fun clickEntry(main: MainActivity, title: CharSequence) {
    val entries = main.findViewById<LinearLayout>(R.id.entries)
    (0 until entries.childCount).map { entries.getChildAt(it) as Button }.single { it.text == title }.performClick()
}

/** Starts MainActivity and clicks its entry [title]; returns MainActivity, which holds the screen it asked for. */
fun openMainEntry(title: CharSequence): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().also { clickEntry(it, title) }

/**
 * Runs the main looper until [done], letting the app's own threads work in real time between rounds: each round runs
 * what is due, after moving the looper's clock on by [step] when one is given. Fails after 30 s.
 */
fun idleUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        if (step.isZero) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
