/*
 * Test helpers that drive the app as a user would. They click a MainActivity entry button by its
 * text, and run the main looper in rounds while the app's threads work in real time. They also
 * rebind a list row while an image load is in flight, to compare what the recycled row ends up
 * showing with a row that was never recycled.
 */
package com.oh.app

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.main.MainActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Clicks [main]'s entry labelled [title], as the user opens a feature. */
fun clickEntry(main: MainActivity, title: CharSequence) {
    // Every child of entries is cast to Button. single fails unless exactly one has the title, so
    // a missing or duplicate label fails the test.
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
    // A wall-clock deadline, independent of the looper clock that idleFor moves.
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        // A zero step runs only what is already due. A nonzero step also moves the looper clock
        // on, releasing delayed posts.
        if (step.isZero) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Gives real threads time between rounds; at 20 ms each, about 1500 rounds fit in the 30 s
        // limit.
        Thread.sleep(20)
    }
}

/**
 * Binds [next] to a row just bound to [loading], as a scrolled list recycles a row while [loading]'s icon still loads
 * on [loader]'s thread, and runs every load and what it posts. Returns that row and a row that showed [next] alone.
 */
@Suppress("UNCHECKED_CAST")
fun rowRecycledDuringLoad(loading: IFlexible<*>, next: IFlexible<*>, loader: (() -> Unit) -> Unit): Pair<View, View> {
    // A bare adapter with no items, needed only as the bind argument.
    val adapter = FlexibleAdapter<IFlexible<*>>(null)
    fun bind(item: IFlexible<*>, row: RecyclerView.ViewHolder? = null): RecyclerView.ViewHolder {
        val flexible = item as IFlexible<RecyclerView.ViewHolder>
        // A row passed in is rebound, as RecyclerView reuses a holder; otherwise a fresh row is
        // inflated with no parent.
        val holder = row ?: flexible.createViewHolder(
            LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(item.layoutRes, null), adapter)
        flexible.bindViewHolder(adapter, holder, 0, mutableListOf())
        return holder
    }
    fun runLoads() {
        val drained = CountDownLatch(1)
        // loader gets a callback to run once its queued loads have drained. await blocks until
        // then, and idle runs what the loads posted to the main thread.
        loader { drained.countDown() }
        drained.await()
        shadowOf(Looper.getMainLooper()).idle()
    }
    // Baseline: next bound alone to its own row, with all its loads run.
    val alone = bind(next)
    runLoads()
    // loading is bound first and next goes onto the same holder before loading's load finishes.
    // Comparing the two rows then shows whether loading's late result lands in the row next now
    // holds.
    val row = bind(next, bind(loading))
    runLoads()
    return row.itemView to alone.itemView
}
