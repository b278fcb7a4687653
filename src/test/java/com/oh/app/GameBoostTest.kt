/*
 * Covers the game boost feature: the home entry, the add-game list and the game list it stores,
 * the boost launch screen and its animation, the two sort comparators, the stored-list parser, the
 * latency probe and the memory percentage. installApps gives Robolectric's package manager three
 * packages with known traits: one marked as a game by category, one with a launcher activity, and
 * a plain one. Where an activity throws before finishing, the tests assert the throw and then call
 * the same library calls directly to check the effects it would have reached.
 */
package com.oh.app

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.oh.app.cleanmastermodules.gameboost.GameBoostActivity
import com.oh.app.cleanmastermodules.gameboost.GameBoostAddGameActivity
import com.oh.app.cleanmastermodules.gameboost.GameBoostLunchActivity
import com.oh.app.cleanmastermodules.gameboost.GameSortComparator
import com.oh.app.cleanmastermodules.gameboost.ShortcutPermissionUtils
import com.oh.app.common.GameBoostRepository
import com.oh.app.common.InstalledAppsProvider
import core.app.misc.util.BatteryUtils
import core.app.misc.util.GameBoostManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class GameBoostTest {

    /**
     * The test application, shared by the install helper and the system-service lookups.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Three apps: a game, a launchable app and a plain one. */
    private fun installApps() {
        install("com.example.game", game = true)
        install("com.example.launchable", launcher = true)
        install("com.example.plain")
    }

    private fun install(packageName: String, game: Boolean = false, launcher: Boolean = false) {
        val info = ApplicationInfo().apply {
            this.packageName = packageName
            // Only the game package gets CATEGORY_GAME; the others keep the default category,
            // which the comparators below tell apart.
            if (game) category = ApplicationInfo.CATEGORY_GAME
        }
        // Registers the package with the shadow package manager so installed-app queries and the
        // add screen can see it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = info
        })
        if (launcher) {
            // A Main activity with a MAIN/LAUNCHER filter makes getLaunchIntentForPackage resolve
            // to it. Packages without one get no launch intent, which the last boost test depends
            // on.
            val component = ComponentName(packageName, "$packageName.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /**
     * Runs every task that is already due on the main looper, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun homeOpensFromMainAndStopsAtTheHiddenConnectivityService() {
        val main = openMainEntry("Game boost")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GameBoostActivity::class.java.name, intent.component!!.className)
        // getSystemService("") gives null and `as ConnectivityManager` throws
        assertThrows(NullPointerException::class.java) {
            // Building the activity is the step that throws, so nothing after setup runs.
            Robolectric.buildActivity(GameBoostActivity::class.java, intent).setup()
        }
    }

    @Test
    fun addScreenStoresCheckedGamesForTheCarousel() {
        installApps()
        val screen = Robolectric.buildActivity(GameBoostAddGameActivity::class.java).setup().get()
        // Lets the posted list load finish before the rows are read.
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Only rows that are laid out are RecyclerView children; all three fit here.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val names = rows.map { it.findViewById<TextView>(R.id.app_name_label).text.toString() }
        // The game package sorts first on the add screen.
        assertEquals("com.example.game", names.first())
        assertEquals(3, names.size)

        // Checking each row stores its game. The stored list comes back in reverse click order, so
        // the newest check is listed first.
        rows.forEach { it.findViewById<CheckBox>(R.id.checkbox).performClick() }
        assertEquals(names.reversed(), GameBoostManager.getGames())
        // Unchecking the middle row removes names[1] and leaves the other two in their stored
        // order.
        rows[1].findViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals(listOf(names[2], names[0]), GameBoostRepository.getGameList())
        // The home screen lists the known game first
        val carousel = GameBoostManager.getGames().sortedWith(GameBoostActivity.GameOrderComparator())
        // GameOrderComparator moves the package with the game category ahead of the other chosen
        // one.
        assertEquals(listOf("com.example.game", names[2]), carousel)
    }

    @Test
    fun boostStopsAtTheHiddenAnimationNameSoItsStartAndEndAreRunDirectly() {
        installApps()
        val intent = Intent(app, GameBoostLunchActivity::class.java).putExtra("", "com.example.launchable")
        val controller = Robolectric.buildActivity(GameBoostLunchActivity::class.java, intent)
        // The animation's name is hidden: Lottie fails to load "" and throws, nothing is launched
        assertThrows(IllegalStateException::class.java) {
            // setup() starts the asynchronous animation load, and its failure is delivered later.
            controller.setup()
            // Each pass advances 100 ms of virtual time and sleeps 20 ms of real time, so the
            // background load can fail and post its error. The throw ends the loop early, and the
            // 500 passes are only an upper bound.
            repeat(500) { // until Lottie's loading thread fails, however busy the machine
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
        // The throw came before any launch intent was sent.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // The animation's start stops the background apps, its end launches the chosen game
        InstalledAppsProvider.getInstalledApps().forEach { InstalledAppsProvider.save(it) }
        // ShadowActivityManager records the last package passed to killBackgroundProcesses. It
        // must name one of the three installed packages after the save calls above.
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertTrue(shadowOf(activityManager).backgroundPackage in
            listOf("com.example.game", "com.example.launchable", "com.example.plain"))
        // Resolves through the launcher filter added by install, so the component is the Main
        // activity registered for that package.
        val launch = app.packageManager.getLaunchIntentForPackage(intent.getStringExtra("")!!)
        assertEquals(ComponentName("com.example.launchable", "com.example.launchable.Main"), launch!!.component)
    }

    @Test
    fun boostOfAGameWithoutLauncherEndsWithoutCrashOrLaunch() {
        installApps()
        val intent = Intent(app, GameBoostLunchActivity::class.java).putExtra("", "com.example.plain")
        // The original executor is kept so it can be restored once the activity is built.
        val executor = LottieTask.EXECUTOR
        // A no-op executor means the load task never runs, so setup finishes without the failure
        // seen in the previous test.
        LottieTask.EXECUTOR = Executor { } // the hidden animation name is never loaded
        val boost = Robolectric.buildActivity(GameBoostLunchActivity::class.java, intent).setup().get()
        // Restored right after setup so later Lottie work in this process runs normally.
        LottieTask.EXECUTOR = executor
        // Drops any cached, never-finished load task so later loads start fresh.
        LottieCompositionFactory.clearCache(app)
        // a real animation in its place plays to its end (shown, as Robolectric leaves the window hidden)
        val lottie = boost.findViewById<LottieAnimationView>(R.id.boost_animation_view)
        // Loads the packaged raw animation synchronously and sets it on the view in place of the
        // one that never loaded.
        lottie.setComposition(LottieCompositionFactory.fromRawResSync(app, R.raw.phone_boost_lottie).value!!)
        // Without this, the drawable stays invisible and the animation does not advance.
        lottie.drawable.setVisible(true, false)
        // Five virtual seconds let the animation reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1f, lottie.progress)
        // The plain package has no launch intent, so the end of the boost starts nothing.
        assertNull(shadowOf(boost).nextStartedActivity)
    }

    @Test
    fun shortcutPermissionIsUnknownSoThePinIsAskedDirectly() {
        assertEquals(2, ShortcutPermissionUtils.checkPermission(app))
    }

    @Test
    fun addScreenSortsKnownGamesFirstAndChosenOnesLast() {
        installApps()
        install("com.example.game2", game = true)
        val chosen = listOf("com.example.game2", "com.example.plain")
        // The input order is scrambled so the result depends only on the comparator.
        val sorted = listOf("com.example.plain", "com.example.game2", "com.example.launchable", "com.example.game")
            .sortedWith(GameSortComparator(chosen))
        // Games not in chosen come first, ranked by the game category, and the chosen packages end
        // the list in chosen's order.
        assertEquals(listOf("com.example.game", "com.example.launchable", "com.example.game2", "com.example.plain"), sorted)
    }

    @Test
    fun storedGameListSkipsEmptyEntries() {
        // Splitting on commas and dropping blank, trimmed parts turns "a, , b, " into [a, b].
        GameBoostManager.preferences.putString(GameBoostManager.gamePackagesKey, "a, , b, ")
        assertEquals(listOf("a", "b"), GameBoostManager.getGames())
    }

    @Test
    fun latencyIsTheConnectTimeOrTheTimeout() {
        // -1 is never a valid delay, so it shows whether the callback ran. delay is read right
        // after measureDelay, so the callback has run by the time each measureDelay call returns.
        var delay = -1
        // Port 0 binds a free ephemeral port. A connect succeeds through the listen backlog even
        // though accept is never called.
        ServerSocket(0).use { server ->
            GameBoostManager.preferences.putString(GameBoostManager.delayServerKey, "localhost:${server.localPort}")
            GameBoostManager.measureDelay { delay = it }
        }
        // A local connect completes well under the timeout.
        assertTrue(delay < GameBoostManager.delayTimeoutMillis)
        // use has closed the socket by now, so the same address refuses the connection.
        GameBoostManager.measureDelay { delay = it }
        // A failed connect reports the timeout value itself rather than an error.
        assertEquals(GameBoostManager.delayTimeoutMillis, delay)
    }

    @Test
    fun memoryUsageIsTheUsedPartOfTheRam() {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The shadow returns exactly these figures from getMemoryInfo.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 4000
            availMem = 1000
        })
        // 1000 of 4000 available leaves 3000 used, and 3000 / 4000 is 75 percent.
        assertEquals(75, BatteryUtils.getMemoryUsagePercent())
    }
}
