/*
 * Shows a game-boost screen: it measures network delay on a background executor and posts the
 * result to two labels, reads memory usage once, and lists the saved games in a carousel ordered
 * by GameOrderComparator. refreshGames runs in onCreate and again whenever the add-game screen
 * returns, and the carousel's item-changed callback keeps selectedIndex in step with the card that
 * onStartBoostClick launches. Leaving the screen offers a pin-shortcut dialog until a preference
 * flag is set, and ShortcutAddedReceiver sets that flag while registered between onStart and
 * onStop. When the permission check returns -1, a settings screen is opened and pendingRunnable
 * makes the next onStart retry the pin request.
 */
package com.oh.app.cleanmastermodules.gameboost

import android.app.Dialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.recyclerview.widget.RecyclerView

import core.app.misc.util.AppExecutors
import core.app.misc.util.BatteryUtils
import core.app.misc.util.BitmapUtils
import core.app.misc.util.CollectionsUtils
import core.app.misc.util.EventLogger
import core.app.misc.util.GameBoostManager
import core.app.misc.util.ItemTransformer
import core.app.misc.util.ScreenUtils
import core.app.misc.util.ShortcutIntentFactory
import core.app.misc.util.ShortcutTimerTask
import core.app.misc.util.StatusBarHelper
import core.app.misc.util.StringHelper

import com.oh.app.R
import com.oh.app.packagemanager.OptPackageManager
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import com.yarolegovich.discretescrollview.DiscreteScrollView

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Timer

class GameBoostActivity : BaseAppCompatActivity() {

    private val logTag = StringHelper.getString("")

    /**
     * Assigned in onCreate before refreshGames, which reads it. Its click action changes over
     * time: onAddGameDescClick at first, onAddGameClick when the list is empty, and none once a
     * game card is bound.
     */
    private lateinit var addGameDescLabel: TextView

    /**
     * Created only in the -1 branch of onAddShortcutClick. It is stopped by cancelTimer, by
     * retryShortcut, by onDestroy, and by the delayed cancel posted 120 seconds after it starts.
     */
    private var timer: Timer? = null

    /**
     * The no-argument constructor binds to the looper of the thread that constructs the activity,
     * so the posted tasks run on that thread.
     */
    private val handler = Handler()
    /**
     * Set when the user is sent to a settings screen and run on every onStart while it is
     * non-null. retryShortcut clears it, so the retry happens once.
     */
    private var pendingRunnable: Runnable? = null

    /**
     * Only ever assigned, never cleared. handleBack treats non-null as "already offered", so after
     * the dialog has been shown once a back press closes the screen.
     */
    private var addShortcutDialog: Dialog? = null

    /**
     * Recreated in onStart and set back to null in onStop, so each started period registers a
     * fresh instance.
     */
    private var receiver: ShortcutAddedReceiver? = null

    /**
     * Sorted package names. selectedIndex indexes into this list when boosting.
     */
    private var gameList: List<String> = emptyList()

    /**
     * Stays 0 until the carousel reports an item change, so until then the first game in gameList
     * is the one used.
     */
    private var selectedIndex = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_boost)

        val statusBarHelper = StatusBarHelper.create(this)
        statusBarHelper.setTransparentStatusBar()
        statusBarHelper.setLightMode()
        // Because the status bar is made transparent, the root view is padded by the status bar
        // height so its content does not sit underneath the bar.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        //大框
        findViewById<AppCompatImageView>(R.id.large_rect_image_view).setOnClickListener(::onLargeRectClick)

        //添加描述
        addGameDescLabel = findViewById(R.id.add_game_desc_label)
        addGameDescLabel.setOnClickListener(::onAddGameDescClick)

        //游戏网络
        val networkDelayTextView = findViewById<TextView>(R.id.network_delay_label)//网络延迟时间
        val networkLevelTextView = findViewById<TextView>(R.id.network_level_label)//网络延迟描述
        val context: Context = BaseApplication.getContext()
        // If the service lookup throws SecurityException, the manager is null. networkInfo is then
        // null, networkAvailable is false, and the offline labels are shown.
        val connectivityManager = try {
            context.getSystemService(StringHelper.getString("")) as ConnectivityManager
        } catch (e: SecurityException) {
            null
        }
        val networkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network. Delay is measured only when
        // a network exists and reports itself connected.
        val networkAvailable = networkInfo != null && networkInfo.isConnected
        if (networkAvailable) {
            // measureDelay runs on the background executor and calls this lambda from there, so
            // the label updates are wrapped in runOnUiThread to touch views on the main thread.
            val updateNetworkDelay = { delay: Int ->
                runOnUiThread {
                    networkDelayTextView.text = "$delay"
                    // Colour bands: 0 to 80 is green, 81 to 200 is yellow, and 201 or more, or any
                    // negative value, is red. For example, a delay of 95 falls in 81..100 and gets
                    // the yellow span. Every band passes the same offsets 6 and 8 to setColorSpan.
                    networkLevelTextView.text = when (delay) {
                        in 0..50 -> {
                            val string = SpannableString(getString(R.string.game_boost_network_delay_level, StringHelper.getString("")))
                            CollectionsUtils.setColorSpan(string, R.color.game_boost_level_green, 6, 8)
                            string
                        }
                        in 51..80 -> {
                            val string = SpannableString(getString(R.string.game_boost_network_delay_level, StringHelper.getString("")))
                            CollectionsUtils.setColorSpan(string, R.color.game_boost_level_green, 6, 8)
                            string
                        }
                        in 81..100 -> {
                            val string = SpannableString(getString(R.string.game_boost_network_delay_level, StringHelper.getString("")))
                            CollectionsUtils.setColorSpan(string, R.color.game_boost_level_yellow, 6, 8)
                            string
                        }
                        in 101..200 -> {
                            val string = SpannableString(getString(R.string.game_boost_network_delay_level, StringHelper.getString("")))
                            CollectionsUtils.setColorSpan(string, R.color.game_boost_level_yellow, 6, 8)
                            string
                        }
                        in 201..1000 -> {
                            val string = SpannableString(getString(R.string.game_boost_network_delay_level, StringHelper.getString("")))
                            CollectionsUtils.setColorSpan(string, R.color.game_boost_level_red, 6, 8)
                            string
                        }
                        else -> {
                            val string = SpannableString(getString(R.string.game_boost_network_delay_level, StringHelper.getString("")))
                            CollectionsUtils.setColorSpan(string, R.color.game_boost_level_red, 6, 8)
                            string
                        }
                    }
                }
            }
            // Measurement runs off the main thread so that onCreate is not held up waiting for the
            // network.
            AppExecutors.backgroundExecutor.execute {
                GameBoostManager.measureDelay(updateNetworkDelay)
            }
        } else {
            // Offline case: no measurement is started, and the default level text is shown without
            // a colour span.
            networkDelayTextView.text = StringHelper.getString("")
            networkLevelTextView.text = getString(R.string.game_boost_network_delay_level_default)
        }

        //内存占用
        val usagePercent = BatteryUtils.getMemoryUsagePercent()
        val memoryUsageTextView = findViewById<TextView>(R.id.memory_usage_label)//内存占用比例
        val memoryLevelTextView = findViewById<TextView>(R.id.memory_level_label)//内存占用描述
        memoryUsageTextView.text = "$usagePercent"
        // Bands: 0 to 30 is green, 31 to 50 is yellow, 51 to 100 is red. For example, 42 gets the
        // yellow span. A value outside 0..100 gets the plain resource text with no format argument
        // and no span.
        memoryLevelTextView.text = when (usagePercent) {
            in 0..30 -> {
                val string = SpannableString(getString(R.string.game_boost_memory_usage_level, StringHelper.getString("")))
                CollectionsUtils.setColorSpan(string, R.color.game_boost_level_green, 6, 8)
                string
            }
            in 31..50 -> {
                val string = SpannableString(getString(R.string.game_boost_memory_usage_level, StringHelper.getString("")))
                CollectionsUtils.setColorSpan(string, R.color.game_boost_level_yellow, 6, 8)
                string
            }
            in 51..100 -> {
                val string = SpannableString(getString(R.string.game_boost_memory_usage_level, StringHelper.getString("")))
                CollectionsUtils.setColorSpan(string, R.color.game_boost_level_red, 6, 8)
                string
            }
            else -> SpannableString(getString(R.string.game_boost_memory_usage_level))
        }

        //添加快捷方式(覆盖)
        findViewById<View>(R.id.create_short_cut_image_view).setOnClickListener(::onCreateShortcutClick)

        //开始加速(覆盖)
        findViewById<View>(R.id.start_boost_button).setOnClickListener(::onStartBoostClick)

        // Must come after addGameDescLabel is assigned above, because refreshGames sets its text
        // and click listener.
        refreshGames()

        EventLogger.logEvent(StringHelper.getString(""), null)
    }

    /**
     * Stops the repeating timer so that its task does not keep firing after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timer = null
    }

    /**
     * Registers the receiver on every start and pairs with the unregister in onStop. A non-null
     * pendingRunnable means the user was sent to a settings screen, so returning here runs the pin
     * retry.
     */
    override fun onStart() {
        super.onStart()
        if (receiver == null) {
            receiver = ShortcutAddedReceiver()
        }
        registerReceiver(receiver, IntentFilter(StringHelper.getString("")))

        pendingRunnable?.run()
    }

    /**
     * Unregisters the instance registered in onStart and drops it, so the next onStart creates and
     * registers a new one.
     */
    override fun onStop() {
        super.onStop()
        receiver?.let {
            unregisterReceiver(it)
            receiver = null
        }
    }

    /**
     * The toolbar home button goes through the same shortcut-offer logic as the back key. The
     * superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Refreshes after any result, whatever the request or result code. The add-game screen is
     * started with request code 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshGames()
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * With the shortcut flag false and no dialog created yet, back shows the shortcut dialog
     * instead of leaving. In every other case the activity closes. For example, on a fresh install
     * the first back press shows the sheet and the second one finishes.
     */
    fun handleBack() {
        val shortcutAdded = GameBoostManager.preferences.getBoolean(GameBoostManager.shortcutAddedKey, false)
        if (!shortcutAdded) {
            if (addShortcutDialog == null) {
                showAddShortcutDialog()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The shortcut relaunches this activity with CLEAR_TOP, SINGLE_TOP and NEW_TASK, so an
     * existing instance on top is reused. The callback is a broadcast PendingIntent with request
     * code 0 and FLAG_UPDATE_CURRENT, which the launcher sends once the pin succeeds.
     */
    private fun requestPinShortcut() {
        val intent = Intent(this, GameBoostActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = StringHelper.getString("")
        val shortcut = ShortcutInfoCompat.Builder(this, StringHelper.getString(""))
            .setIcon(IconCompat.createWithBitmap(BitmapUtils.loadSvg(this, R.drawable.svg_game_boost_shortcut)))
            .setShortLabel(getString(R.string.game_boost_title))
            .setLongLabel(getString(R.string.game_boost_title))
            .setIntent(intent)
            .build()
        val intentToSend = ShortcutManagerCompat.createShortcutResultIntent(this, shortcut)
        intentToSend.action = StringHelper.getString("")
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intentToSend, PendingIntent.FLAG_UPDATE_CURRENT)
        ShortcutManagerCompat.requestPinShortcut(this, shortcut, pendingIntent.intentSender)
    }

    /**
     * Uses request code 0. The returned result reaches onActivityResult, which reloads the games.
     */
    private fun openAddGame() {
        startActivityForResult(Intent(this, GameBoostAddGameActivity::class.java), 0)
    }

    //刷新游戏列表
    private fun refreshGames() {
        // sortedWith is stable, so games in ignoredPackages move to the front and each group keeps
        // the order returned by getGames. For example, [a, b, c] with only b ignored becomes [b,
        // a, c].
        gameList = GameBoostManager.getGames().sortedWith(
            GameOrderComparator()
        )

        val addGameImageView = findViewById<View>(R.id.add_game_image_view)//加号图标
        val addGameRectImageView = findViewById<View>(R.id.small_rect_image_view)//小框
        val addGameLinearView = findViewById<View>(R.id.add_game_linear)//添加游戏
        val discreteScrollView = findViewById<DiscreteScrollView>(R.id.discrete_scroll_view)//游戏卡片
        // Empty list: only the plus icon and small frame are shown, and the description label
        // opens the add-game screen. Non-empty list: the carousel and the add-game row are shown
        // instead.
        if (gameList.isEmpty()) {
            addGameImageView.visibility = View.VISIBLE
            addGameRectImageView.visibility = View.VISIBLE
            addGameLinearView.visibility = View.GONE
            discreteScrollView.visibility = View.GONE
            addGameDescLabel.text = StringHelper.getString("")
            addGameDescLabel.setOnClickListener(::onAddGameClick)
        } else {
            addGameImageView.visibility = View.GONE
            addGameRectImageView.visibility = View.GONE
            addGameLinearView.visibility = View.VISIBLE
            discreteScrollView.visibility = View.VISIBLE
            addGameLinearView.setOnClickListener(::onAddGameLinearClick)
            discreteScrollView.setItemTransitionTimeMillis(150)
            discreteScrollView.setSlideOnFling(true)
            discreteScrollView.setItemTransformer(ItemTransformer())
            discreteScrollView.adapter = GamesAdapter(gameList)
            // Each change of the centred card calls onBindGameItem, which updates selectedIndex
            // and the label.
            discreteScrollView.addOnItemChangedListener(
                DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> { holder, position ->
                    onBindGameItem(holder, position)
                }
            )
        }
    }

    //添加快捷方式页
    private fun showAddShortcutDialog() {
        // The dialog is stored in addShortcutDialog before it is shown, which is what handleBack
        // checks to avoid offering it again.
        LayoutInflater.from(this)
            .inflate(R.layout.dialog_game_boost_add_shortcut, null).apply {
                findViewById<View>(R.id.close_image_view).setOnClickListener(::onCloseDialogClick)
                findViewById<View>(R.id.add_shortcut_button).setOnClickListener(::onAddShortcutClick)
            }.run {
                val dialog = AlertDialog.Builder(this@GameBoostActivity, R.style.custom_dialog)
                    .setView(this)
                    .setCancelable(true)
                    .create()
                addShortcutDialog = dialog
                showDialog(dialog)
            }
        //添加快捷方式页，布局置于底部
        addShortcutDialog?.window?.setGravity(Gravity.BOTTOM)
        // The window is placed at the bottom and made as wide as the screen, with its height
        // wrapping the content, so it appears as a bottom sheet.
        addShortcutDialog?.window?.setLayout(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)

        EventLogger.logEvent(StringHelper.getString(""), null)
    }

    /**
     * Safe to call repeatedly: a null timer is skipped.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Called through pendingRunnable from onStart. It requests the pin again, clears
     * pendingRunnable so later starts do not repeat the request, and stops the repeating timer.
     */
    private fun retryShortcut() {
        requestPinShortcut()
        pendingRunnable = null
        timer?.cancel()
        timer = null
    }

    /**
     * Reacts only to the expected action. It closes the dialog and stores the flag that stops
     * handleBack offering the dialog. It shows the success toast unless the manufacturer check
     * matches or checkPermission returns 2; otherwise it shows the "try to add" toast.
     */
    private inner class ShortcutAddedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == StringHelper.getString("")) {
                dismissAddShortcutDialog()

                GameBoostManager.preferences.putBoolean(GameBoostManager.shortcutAddedKey, true)
                if (!ShortcutPermissionUtils.manufacturer.contains(StringHelper.getString("")) && ShortcutPermissionUtils.checkPermission(context) != 2) {
                    Toast.makeText(BaseApplication.getContext(), CollectionsUtils.getString(R.string.game_boost_add_shortcut_success), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(BaseApplication.getContext(), CollectionsUtils.getString(R.string.game_boost_try_to_add_shortcut), Toast.LENGTH_LONG).show()
                }

                EventLogger.logEvent(StringHelper.getString(""), null)
            }
        }
    }

    /**
     * An empty list only shows a toast. Otherwise the package at selectedIndex is passed as an
     * extra to the launch screen.
     */
    private fun onStartBoostClick(view: View) {
        if (gameList.isEmpty()) {
            Toast.makeText(application, StringHelper.getString(""), Toast.LENGTH_LONG).show()
        } else {
            val intent = Intent(this, GameBoostLunchActivity::class.java)
            intent.putExtra(StringHelper.getString(""), gameList[selectedIndex])
            startActivity(intent)

            EventLogger.logEvent(StringHelper.getString(""), null)
        }
    }

    /**
     * Permission result -1 leads to the settings screen and a later retry, and 0, 1 or 2 leads
     * straight to the pin request. Any other value does nothing except log the event. The event is
     * logged on every path, including when pinning is unsupported.
     */
    private fun onAddShortcutClick(view: View) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            when (ShortcutPermissionUtils.checkPermission(this)) {
                -1 -> {
                    pendingRunnable = Runnable { retryShortcut() }
                    // Manufacturer substrings are tested in order, and the first match picks the
                    // settings intent. Anything unmatched uses the default intent.
                    val intent: Intent = when {
                        ShortcutIntentFactory.manufacturer.contains(StringHelper.getString("")) -> {
                            val settingIntent = Intent()
                            settingIntent.component = ComponentName(StringHelper.getString(""), StringHelper.getString(""))
                            settingIntent
                        }
                        ShortcutIntentFactory.manufacturer.contains(StringHelper.getString("")) -> {
                            //读取命令输出的版本号
                            var reader: BufferedReader? = null
                            // Takes the first line of the command output. An IOException or empty
                            // output yields "", which falls back to the default intent.
                            val versionName: String = try {
                                val process = Runtime.getRuntime().exec(StringHelper.getString(""))
                                reader = BufferedReader(InputStreamReader(process.inputStream), 1024)
                                reader.readLine() ?: ""
                            } catch (e: IOException) {
                                ""
                            } finally {
                                try {
                                    reader?.close()
                                } catch (e: IOException) {
                                    //忽略关闭异常
                                }
                            }
                            if (TextUtils.isEmpty(versionName)) {
                                ShortcutIntentFactory.buildDefaultIntent(this)
                            } else {
                                val version = try {
                                    // Drops the first character and parses the rest. For example,
                                    // "V10" gives 10 (first branch), "V8" gives 8 (second branch)
                                    // and "V6" gives the default intent. A one-character or
                                    // non-numeric remainder throws NumberFormatException, which
                                    // gives null and then the default.
                                    versionName.substring(1).toInt()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                    null
                                }
                                when {
                                    version == null -> ShortcutIntentFactory.buildDefaultIntent(this)
                                    version >= 9 -> {
                                        val settingIntent = Intent(StringHelper.getString(""))
                                        settingIntent.component = ComponentName(StringHelper.getString(""), StringHelper.getString(""))
                                        settingIntent.putExtra(StringHelper.getString(""), packageName)
                                        settingIntent
                                    }
                                    version >= 7 -> {
                                        val settingIntent = Intent(StringHelper.getString(""))
                                        settingIntent.putExtra(StringHelper.getString(""), packageName)
                                        settingIntent
                                    }
                                    else -> ShortcutIntentFactory.buildDefaultIntent(this)
                                }
                            }
                        }
                        ShortcutIntentFactory.manufacturer.contains(StringHelper.getString("")) -> {
                            val settingIntent = Intent()
                            settingIntent.putExtra(StringHelper.getString(""), packageName)
                            settingIntent.setClassName(StringHelper.getString(""), StringHelper.getString(""))
                            // If the first component cannot be resolved, a second component is
                            // used instead without checking it again.
                            if (!ShortcutIntentFactory.isIntentAvailable(this, settingIntent)) {
                                settingIntent.component = ComponentName(StringHelper.getString(""), StringHelper.getString(""))
                            }
                            settingIntent
                        }
                        ShortcutIntentFactory.manufacturer.contains(StringHelper.getString("")) -> {
                            val settingIntent = Intent()
                            settingIntent.component = ComponentName.unflattenFromString(StringHelper.getString(""))
                            // Tries up to three components in turn, moving to the next only when
                            // isIntentAvailable reports the current one cannot be resolved.
                            if (!ShortcutIntentFactory.isIntentAvailable(this, settingIntent)) {
                                settingIntent.putExtra(StringHelper.getString(""), packageName)
                                settingIntent.component = ComponentName(StringHelper.getString(""), StringHelper.getString(""))
                                if (!ShortcutIntentFactory.isIntentAvailable(this, settingIntent)) {
                                    settingIntent.component = ComponentName(StringHelper.getString(""), StringHelper.getString(""))
                                }
                            }
                            settingIntent
                        }
                        else -> ShortcutIntentFactory.buildDefaultIntent(this)
                    }
                    // If the chosen settings screen fails to start, the default intent is started
                    // instead.
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        startActivity(ShortcutIntentFactory.buildDefaultIntent(this))
                    }
                    // Any earlier timer is cancelled first so that two never run together. The new
                    // one fires ShortcutTimerTask every 1000 ms after a 1000 ms delay, and the
                    // handler cancels it after 120000 ms, which is two minutes.
                    cancelTimer()
                    timer = Timer()
                    timer?.schedule(ShortcutTimerTask(this), 1000, 1000)
                    handler.postDelayed({ emptyTask() }, 1000)
                    handler.postDelayed({ cancelTimer() }, 1000 * 120)
                }
                // For these results the pin request goes straight to the launcher with no settings
                // detour.
                0, 1, 2 -> requestPinShortcut()
            }
        } else {
            Toast.makeText(application, getString(R.string.game_boost_not_support_add_shortcut), Toast.LENGTH_LONG).show()
        }
        EventLogger.logEvent(StringHelper.getString(""), null)
    }

    private fun dismissAddShortcutDialog() = dismissDialog()

    private fun onAddGameClick(view: View) = openAddGame()

    private fun onLargeRectClick(view: View) = openAddGame()

    private fun onCloseDialogClick(view: View) = dismissAddShortcutDialog()

    private fun onAddGameDescClick(view: View) = openAddGame()

    private fun onAddGameLinearClick(view: View) = openAddGame()

    private fun onCreateShortcutClick(view: View) {
        showAddShortcutDialog()

        EventLogger.logEvent(StringHelper.getString(""), null)
    }

    /**
     * The holder is not used; position alone selects the game. The label shows the app name and
     * loses its click listener, so it stops opening the add-game screen once a card is shown.
     */
    private fun onBindGameItem(holder: RecyclerView.ViewHolder?, position: Int) {
        selectedIndex = position
        addGameDescLabel.apply {
            text = OptPackageManager.getAppName(gameList[position])
            setOnClickListener(null)
        }
    }

    //延时占位任务
    private fun emptyTask() {}

    // Games contained in ignoredPackages are sorted first.
    class GameOrderComparator : Comparator<String> {

        /**
         * Ignored packages map to 0 and all others to 1. For example, an ignored package compared
         * with one that is not gives -1, so it sorts first, and two packages in the same group
         * compare equal.
         */
        override fun compare(packageName1: String, packageName2: String): Int {
            val ignored1 = if (GameBoostManager.ignoredPackages.contains(packageName1)) 0 else 1
            val ignored2 = if (GameBoostManager.ignoredPackages.contains(packageName2)) 0 else 1
            return ignored1.compareTo(ignored2)
        }
    }
}
