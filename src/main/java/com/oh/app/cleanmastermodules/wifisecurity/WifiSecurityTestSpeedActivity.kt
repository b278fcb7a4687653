/*
 * Runs a network speed test screen and opens a result page when it ends. One background thread
 * downloads from up to four randomly chosen URLs for about five seconds, adding up per-URL byte
 * counts every 100 ms and posting the running average to the gauge and labels. The same thread
 * then replays those samples with 200–300 KB/s added as the upload figure, logs speed buckets, and
 * a second later opens the done page and finishes. Another background task parses an external
 * process's output into the stability value. Every UI update goes through runOnUiThread and is
 * skipped once the activity is finishing.
 */
package com.oh.app.cleanmastermodules.wifisecurity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.app.module.common.AppExecutors
import com.app.module.common.EventLogger
import com.app.module.common.SpeedLabelHolder
import com.app.module.common.SpeedRecorderInterceptor
import com.app.module.common.StatusBarHelper
import com.app.module.common.StringDecoder
import com.app.module.common.WifiInfoStore

import com.oh.app.R
import com.oh.app.cleanmastermodules.donepage.DonePageUtils
import com.oh.app.cleanmastermodules.wifisecurity.view.ArcView
import com.oh.app.cleanmastermodules.wifisecurity.view.PointerView
import com.oh.framework.app.base.BaseAppCompatActivity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class WifiSecurityTestSpeedActivity : BaseAppCompatActivity() {

    /**
     * Last value parsed by measureStability, stored on the UI thread; stays 0 if no output line
     * matched or the process failed.
     */
    private var stabilityValue = 0L
    // 最终测出的网速。
    private var downloadSpeed = 0L
    /**
     * Set directly on the background thread by updateUploadSpeed, then read on that same thread by
     * notifyFinish.
     */
    private var uploadSpeed = 0L

    /**
     * The lateinit views are assigned in onCreate before either background task starts, so the
     * callbacks find them set.
     */
    private lateinit var arcView: ArcView
    private lateinit var dashSpeedView: SpeedLabelHolder
    private lateinit var downloadSpeedView: SpeedLabelHolder
    private lateinit var uploadSpeedView: SpeedLabelHolder
    /**
     * Holds the six degree dots in layout order, so dot n sits at index n - 1.
     */
    private val degreeDotViews = ArrayList<View>()
    // this 为KB/s.
    private val kilobyte = 1024L
    // this 为MB/s.
    private val megabyte = kilobyte * 1024

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_security_test_speed)

        val statusBar = StatusBarHelper.of(this)
        statusBar.immersive()
        statusBar.commit()
        // The immersive status bar lets content draw under it, so the root is padded down by the
        // bar's height.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        degreeDotViews.add(findViewById(R.id.degree_dot_view_1))
        degreeDotViews.add(findViewById(R.id.degree_dot_view_2))
        degreeDotViews.add(findViewById(R.id.degree_dot_view_3))
        degreeDotViews.add(findViewById(R.id.degree_dot_view_4))
        degreeDotViews.add(findViewById(R.id.degree_dot_view_5))
        degreeDotViews.add(findViewById(R.id.degree_dot_view_6))

        arcView = findViewById(R.id.arc_view)
        dashSpeedView = SpeedLabelHolder(findViewById(R.id.dash_speed_num_label), findViewById(R.id.dash_speed_unit_label))
        downloadSpeedView = SpeedLabelHolder(findViewById(R.id.download_speed_num_label), findViewById(R.id.download_speed_unit_label))
        uploadSpeedView = SpeedLabelHolder(findViewById(R.id.upload_speed_num_label), findViewById(R.id.upload_speed_unit_label))

        val pointerView = findViewById<PointerView>(R.id.dash_pointer)
        // Maps the gauge angle to a 45° bucket. For example, 100° gives degree 3, which lights
        // dots 1 and 2 and dims dots 3 to 6; 270° gives 7, which lights all six. Negative angles
        // and angles of 315° or more fall back to 1.
        arcView.setAngleProgressListener { angle ->
            // pointerView的旋转角度为指针的起始角加上当前的角度。
            pointerView.rotation = pointerView.startAngle + angle
            val newDegree = when (angle.toInt()) {
                in 0 until 45 -> 1
                in 45 until 90 -> 2
                in 90 until 135 -> 3
                in 135 until 180 -> 4
                in 180 until 225 -> 5
                in 225 until 270 -> 6
                in 270 until 315 -> 7
                else -> 1
            }
            // The dot alphas are rewritten only when the bucket changes, not on every animation
            // frame.
            if (newDegree != currentDegree) {
                currentDegree = newDegree
                // Only the dots below the current degree are fully opaque.
                for (degree in 1..degreeDotViews.size) {
                    if (degree < currentDegree) {
                        degreeDotViews[degree - 1].alpha = 1F
                    } else {
                        degreeDotViews[degree - 1].alpha = 0.3F
                    }
                }
            }
        }

        // The test sleeps and blocks for several seconds, so it must stay off the main thread.
        AppExecutors.backgroundExecutor.execute { // 在后台线程测试速度。
            measureDownloadSpeed(this)
        }

        // 测试网络稳定性，测出最终的稳定性参数。
        val stabilityTitleView = findViewById<TextView>(R.id.stability_title_view)
        // Shows the text formatted with 0 until the first stability value arrives.
        val stabilityFormatString = resources.getString(R.string.wifi_security_speed_test_stability_text, 0)
        stabilityTitleView.text = SpannableString(stabilityFormatString)
        AppExecutors.backgroundExecutor.execute {
            measureStability(this, stabilityTitleView)
        }

        EventLogger.logEvent(StringDecoder.decode(""), null)
    }
    /**
     * The home (up) button closes the screen, and the call still falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Blocks its thread reading the process output until the stream ends. Each matching line
     * replaces the shown value, so the last match wins.
     */
    private fun measureStability(activity: WifiSecurityTestSpeedActivity, textView: TextView) {
        val updateStability = { value: Long ->
            activity.runOnUiThread {
                if (!activity.isFinishing) {
                    activity.stabilityValue = value
                    textView.text = activity.resources.getString(R.string.wifi_security_speed_test_stability_text, value)
                }
            }
        }
        val host = StringDecoder.decode("")
        try {
            // The host is appended to the command string before execution.
            val process = Runtime.getRuntime().exec(StringDecoder.decode("") + host)
            val inputReader = BufferedReader(InputStreamReader(process.inputStream))
            while (true) {
                val line = inputReader.readLine() ?: break
                if (line.startsWith(StringDecoder.decode(""))) {
                    val index = line.indexOf(StringDecoder.decode(""))
                    // Starts one character past the match. If the marker is missing, indexOf
                    // returns -1 and parsing starts at 0.
                    val deviationIndex = line.indexOf(StringDecoder.decode(""), index) + 1
                    val value = line.substring(deviationIndex, line.indexOf(StringDecoder.decode(""), deviationIndex))
                    // Text that is not a valid Int throws and ends the loop through the catch,
                    // keeping earlier values.
                    updateStability(value.toInt().toLong())
                }
            }
        } catch (ignore: Throwable) {
            // PING不通就不显示了。
        }
    }

    /**
     * Does the download phase and then the upload phase on the calling background thread, in that
     * order.
     */
    private fun measureDownloadSpeed(activity: WifiSecurityTestSpeedActivity) {
        val updateDownloadSpeed = { downloadSpeed: Long ->
            activity.runOnUiThread {
                if (!activity.isFinishing) {
                    activity.downloadSpeed = downloadSpeed
                    activity.dashSpeedView.setSpeed(downloadSpeed, false)
                    activity.downloadSpeedView.setSpeed(downloadSpeed, false)
                    activity.arcView.animateAngle(speedToAngle(activity, downloadSpeed), false)
                }
            }
        }
        // Runs synchronously at the end of measureDownloadSpeed, not on a thread of its own. It
        // waits, resets the gauge to 0, waits again, then recolors the arc before replaying
        // samples.
        val testUploadSpeed = Runnable {
            Thread.sleep(800)
            activity.runOnUiThread {
                if (!activity.isFinishing) {
                    activity.dashSpeedView.setSpeed(0, true)
                    activity.arcView.animateAngle(speedToAngle(activity, 0), true)
                }
            }

            Thread.sleep(1000)
            activity.arcView.setProgressColor(Color.parseColor(StringDecoder.decode("")))
            val updateUploadSpeed = { uploadSpeed: Long ->
                activity.uploadSpeed = uploadSpeed
                activity.runOnUiThread {
                    if (!activity.isFinishing) {
                        activity.dashSpeedView.setSpeed(uploadSpeed, false)
                        activity.uploadSpeedView.setSpeed(uploadSpeed, false)
                        activity.arcView.animateAngle(speedToAngle(activity, uploadSpeed), false)
                    }
                }
            }
            // Buckets each speed by MB/s. For example, 3 MB/s (3,145,728 B) falls in 2 MB+1..5 MB,
            // and a negative value falls in else.
            val notifyFinish = Runnable {
                if (!activity.isFinishing) {
                    // 统计log.
                    val downloadSpeedLevel = when (activity.downloadSpeed) {
                        in 0..1 * megabyte -> StringDecoder.decode("")
                        in 1 * megabyte + 1..2 * megabyte -> StringDecoder.decode("")
                        in 2 * megabyte + 1..5 * megabyte -> StringDecoder.decode("")
                        in 5 * megabyte + 1..50 * megabyte -> StringDecoder.decode("")
                        else -> StringDecoder.decode("")
                    }
                    val uploadSpeedLevel = when (activity.uploadSpeed) {
                        in 0..1 * megabyte -> StringDecoder.decode("")
                        in 1 * megabyte + 1..2 * megabyte -> StringDecoder.decode("")
                        in 2 * megabyte + 1..5 * megabyte -> StringDecoder.decode("")
                        in 5 * megabyte + 1..50 * megabyte -> StringDecoder.decode("")
                        else -> StringDecoder.decode("")
                    }
                    EventLogger.logEvent(StringDecoder.decode(""), StringDecoder.decode(""), downloadSpeedLevel, StringDecoder.decode(""), uploadSpeedLevel)
                    // The fields are read when the delayed task runs, one second after logging.
                    activity.handler.postDelayed({
                        val stabilityValue = activity.stabilityValue
                        val downSpeed = activity.downloadSpeed
                        val upSpeed = activity.uploadSpeed
                        if (!activity.isFinishing) {
                            val doneParam = DonePageUtils.DoneParam()
                            doneParam.setTitle(getString(R.string.wifi_security_speed_test))
                            doneParam.setDescription(getString(R.string.wifi_security_speed_test_finished))
                            doneParam.netDelay = stabilityValue
                            doneParam.downloadSpeed = downSpeed
                            doneParam.uploadSpeed = upSpeed
                            // Opens the done page, then closes this screen so back does not return
                            // to the test.
                            DonePageUtils.startPreActivity(activity, doneParam, StringDecoder.decode(""))
                            activity.finish()
                        }
                    }, 1000)
                }
            }

            // 上传速度取下载测速记录加上200KB/s到300KB/s之间的随机值。
            for (speed in WifiInfoStore.downloadSpeedRecords) {
                Thread.sleep(100)
                // A sample of 500,000 B/s yields an upload between 704,800 and 807,200 B/s.
                val randomValue = speed + (200 * kilobyte..300 * kilobyte).random()
                updateUploadSpeed(randomValue)
            }
            // Called after all samples are replayed, about five seconds at 100 ms each.
            notifyFinish.run()
        }

        // Shuffles a copy, so the order of WifiInfoStore's list is left untouched.
        val usableTestSpeedUrls = WifiInfoStore.testSpeedUrls.toList()
        Collections.shuffle(usableTestSpeedUrls)
        // 随机从中取出4个下载速度地址。
        val takenTestSpeedUrls = usableTestSpeedUrls.take(4)

        // With fewer than four URLs, fewer requests are made. With none, every sample sums to 0.
        val requests = takenTestSpeedUrls.map { Request.Builder().url(it).build() }

        // Keyed by URL and passed to SpeedRecorderInterceptor. This method only reads it, summing
        // the values under the map's own lock.
        val downloadedSpeedPerSecond = HashMap<HttpUrl, Long>()
        val speedRecorderInterceptor = SpeedRecorderInterceptor(downloadedSpeedPerSecond)
        val httpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(speedRecorderInterceptor)
                .build()
        val calls = requests.map { httpClient.newCall(it) }
        // Starts one plain thread per call. The threads are never joined; the downloads stop when
        // the calls are cancelled after sampling.
        val handles = calls.map {
            Thread {
                // 开始测试。
                WifiInfoStore.download(it)
            }
        }

        handles.forEach {
            it.start()
        }
        // Cleared before sampling, so the upload replay sees only this run's 50 samples.
        WifiInfoStore.downloadSpeedRecords.clear()
        // Takes 50 ticks of 100 ms, for about five seconds of sampling.
        for (time in 1..50) {
            Thread.sleep(100)
            val totalDownloadedSpeed = synchronized(downloadedSpeedPerSecond) {
                downloadedSpeedPerSecond.values.fold(0L) { total, speed ->
                    total + speed
                }
            }
            val elapsedTime = time * 0.1F
            // The summed count is divided by the seconds elapsed. For example, 3,000,000 at tick
            // 20 (2.0 s) gives 1,500,000 B/s.
            val averageSpeedPerSecond = (totalDownloadedSpeed * 1F / elapsedTime).toLong()
            updateDownloadSpeed(averageSpeedPerSecond)
            WifiInfoStore.downloadSpeedRecords.add(averageSpeedPerSecond)
        }
        // Cancelling ends the downloads once the sampling window closes.
        calls.forEach { it.cancel() }

        testUploadSpeed.run()
    }

    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private val handler = Handler()
    /**
     * Starts at 1, so the dots keep their layout alpha until the angle first leaves the 0–45°
     * bucket.
     */
    private var currentDegree = 1

    companion object {
        // 将网速换算为仪表盘的角度。
        private fun speedToAngle(activity: WifiSecurityTestSpeedActivity, speed: Long): Float {
            // Maps speed piecewise onto 0–270°: 0–450 KB/s to 0–135°, up to 1 MB/s to 135–180°, up
            // to 5 MB/s to 180–225°, up to 10 MB/s to 225–270°, and anything above (or negative)
            // to 270°. For example, 2 MB/s gives 180 + 1,048,576 × 45 / 4,194,304 = 191.25°. The
            // last band divides with integers, so 7.5 MB/s gives 225 + 22 = 247°.
            return when (speed) {
                in 0..450 * activity.kilobyte -> {
                    // 0-450KB/s.
                    speed * 135f / (450 * activity.kilobyte)
                }
                in 450 * activity.kilobyte + 1..1 * activity.megabyte -> {
                    // 450KB/s-1MB/s.
                    135 + (speed - 450 * activity.kilobyte) * 45f / (1 * activity.megabyte - 450 * activity.kilobyte)
                }
                in 1 * activity.megabyte + 1..5 * activity.megabyte -> {
                    // 1-5MB/s.
                    180 + (speed - 1 * activity.megabyte) * 45f / (5 * activity.megabyte - 1 * activity.megabyte)
                }
                in 5 * activity.megabyte + 1..10 * activity.megabyte -> {
                    // 5-10MB/s.
                    225 + ((speed - 5 * activity.megabyte) * 45 / (10 * activity.megabyte - 5 * activity.megabyte)).toFloat()
                }
                // >10MB/s.
                else -> 270f
            }
        }
    }
}
