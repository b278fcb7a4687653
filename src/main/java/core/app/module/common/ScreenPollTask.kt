/*
 * TimerTask runs on the Timer's thread, so each run hops to the UI thread; with no activity set,
 * nothing happens.
 */
package core.app.module.common

import java.util.TimerTask

/** Refreshes the lock screen's header on its screen's thread each time the timer fires. */
class ScreenPollTask(private val state: NewsScreenState) : TimerTask() {
    override fun run() {
        state.activity?.runOnUiThread { state.refresh() }
    }
}
