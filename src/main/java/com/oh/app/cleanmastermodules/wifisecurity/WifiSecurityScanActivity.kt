/*
 * Runs a timed Wi-Fi scan screen that ends by opening WifiSecurityDetailActivity. onCreate builds
 * a rotating shadow, an eight-second progress animator and a 240 ms fade-out animator, then either
 * requests a permission or shows the network name, starts the scan and queues the item animations.
 * The scan runs on a background executor: two threads work in parallel, one parsing a text file
 * into WifiInfoStore.scanResults and one sampling download throughput into
 * WifiInfoStore.averageLatency, and a CountDownLatch of two joins them. The on-screen sequence
 * runs on fixed handler delays, separate from the scan threads. When the progress animator ends it
 * starts the fade-out, and the end of the fade-out opens the detail screen and finishes this one.
 */
package com.oh.app.cleanmastermodules.wifisecurity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import core.app.module.common.AnimatorHelper
import core.app.module.common.AppExecutors
import core.app.module.common.DialogConfig
import core.app.module.common.DialogUtils
import core.app.module.common.EventLogger
import core.app.module.common.FileSizeFormatter
import core.app.module.common.LatencyInterceptor
import core.app.module.common.ScanResultItem
import core.app.module.common.ScanStateHolder
import core.app.module.common.StatusBarHelper
import core.app.module.common.StringDecoder
import core.app.module.common.VendorLookup
import core.app.module.common.WifiInfoStore
import com.airbnb.lottie.LottieAnimationView
import com.oh.ad.core.nativead.OhNativeAdManager
import com.oh.app.R
import com.oh.app.cleanmastermodules.wifisecurity.view.ScanProgressBar
import com.oh.framework.app.base.BaseAppCompatActivity
import com.oh.framework.app.base.BaseApplication
import java.io.BufferedReader
import java.io.FileReader
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class WifiSecurityScanActivity : BaseAppCompatActivity(), ScanStateHolder {
    private val label = StringDecoder.decode("")
    private lateinit var subtitleView: TextView
    /**
     * Backs the ScanStateHolder contract through setDone and isDone. This activity never changes
     * it by itself.
     */
    private var scanDone = false
    private lateinit var shadowView: ImageView
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so every postDelayed block below runs on the UI thread.
     */
    private val handler = Handler()
    /**
     * Assigned in onCreate before any path can reach startItemAnimations, which is what calls
     * start() on it.
     */
    private lateinit var progressAnimator: ValueAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_security_scan)
        StatusBarHelper.attach(this).apply {
            applyTopInset()
            applyWindowFlags()
        }
        // Pads the root by the status bar height so the content starts below the bar.
        findViewById<ViewGroup>(R.id.root_view).setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        subtitleView = findViewById(R.id.scanning_subtitle_view)
        val scanItemArea = findViewById<ViewGroup>(R.id.wifi_security_scan_item_area)
        val scanningTitleView = findViewById<TextView>(R.id.scanning_title_view)
        val scanningProgressBar = findViewById<ScanProgressBar>(R.id.scanning_progress_bar)
        shadowView = findViewById(R.id.shadow_view)
        // Turns from 360 to 0 degrees about the view's centre, so it spins counterclockwise once
        // every 2000 ms and never stops.
        val rotateAnimation = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 2000
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.fillAfter = true
        shadowView.animation = rotateAnimation
        shadowView.animate()
        // Runs a fraction from 0 to 1 over 240 ms, and fadeOutScanViews sets the alpha to 1 minus
        // that fraction. For example, at 120 ms the views are at alpha 0.5.
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 240
            interpolator = LinearInterpolator()
            addUpdateListener { alphaAnimator ->
                fadeOutScanViews(scanItemArea, scanningTitleView, this@WifiSecurityScanActivity, scanningProgressBar, alphaAnimator)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // If the activity is already finishing, for example after the user left
                    // through the back dialog, the detail screen is not launched.
                    if (!isFinishing) {
                        startActivity(Intent(this@WifiSecurityScanActivity, WifiSecurityDetailActivity::class.java))
                        overridePendingTransition(R.anim.wifi_security_fade_in, R.anim.wifi_security_fade_out)
                        EventLogger.log(StringDecoder.decode(""), null)
                        finish()
                    }
                }
            })
        }
        // The value runs from 0 to 8000 over 8000 ms, but updateProgressBar reads only
        // animatedFraction, so the bar gets 0..1. The last scheduled item effect, at 6320 ms,
        // falls inside this window, and the fade-out starts at about 8000 ms.
        progressAnimator = ValueAnimator.ofFloat(0f, 8 * 1000f).apply {
            duration = 8 * 1000
            AnimatorHelper.startLoop(this)
            addUpdateListener { progressAnimator -> updateProgressBar(scanningProgressBar, progressAnimator) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    alphaAnimator.start()
                }
            })
        }
        // Without the permission, the scan and the animations wait for onRequestPermissionsResult,
        // which starts both whether or not the user grants it.
        if (!WifiInfoStore.hasPermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(StringDecoder.decode("")), 0)
        } else {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = getString(R.string.wifi_security_wifi_scan_wifi_name, WifiInfoStore.ssid())
            // Queues startItemAnimations on the UI thread so it runs after onCreate returns, not
            // inside it.
            toolbar.post { onToolbarReady(this) }
            startScan()

            OhNativeAdManager.preload(BaseApplication.getContext(), StringDecoder.decode(""), 1)
        }
    }

    override fun setDone(done: Boolean) {
        scanDone = done
    }

    override fun isDone() = scanDone

    /**
     * The executor thread blocks in await until both worker threads have counted the latch down
     * once each, so it finishes only after both the neighbour parse and the speed sampling are
     * done.
     */
    private fun startScan() {
        AppExecutors.executor.execute {
            run {
                val countDownLatch = CountDownLatch(2)
                Thread {
                    measureDownloadSpeed(countDownLatch, this@WifiSecurityScanActivity)
                }.start()
                Thread {
                    readArpTable(countDownLatch, this@WifiSecurityScanActivity)
                }.start()

                countDownLatch.await()
                StringDecoder.decode("")
            }
        }
    }

    /**
     * Sets up three image/text swaps that chain item 1→2, 2→3 and 3→4. Each swap hides the pair it
     * replaces. Timeline from this call: the swaps start at 1400, 2900 and 4500 ms, and the six
     * Lottie views play at 880, 2400, 3000, 3500, 5600 and 6320 ms. The progress bar starts now.
     */
    private fun startItemAnimations() {
        val smallImage1 = findViewById<AppCompatImageView>(R.id.wifi_security_scan_item_image_1)
        val bigImage1 = findViewById<AppCompatImageView>(R.id.wifi_security_scan_item_image_2)
        val smallImage2 = findViewById<AppCompatImageView>(R.id.wifi_security_scan_item_image_3)
        val bigImage2 = findViewById<AppCompatImageView>(R.id.wifi_security_scan_item_image_4)
        val smallText1 = findViewById<TextView>(R.id.wifi_security_scan_item_desc_1)
        val bigText1 = findViewById<TextView>(R.id.wifi_security_scan_item_desc_2)
        val smallText2 = findViewById<TextView>(R.id.wifi_security_scan_item_desc_3)
        val bigText2 = findViewById<TextView>(R.id.wifi_security_scan_item_desc_4)
        val item1Animator = createItemAnimator(smallImage1, smallText1, bigImage1, bigText1)
        val item2Animator = createItemAnimator(bigImage1, bigText1, smallImage2, smallText2)
        val item3Animator = createItemAnimator(smallImage2, smallText2, bigImage2, bigText2)
        val lottieList = mutableListOf<View>()
        lottieList.add(findViewById(R.id.small_scan_view_1))
        lottieList.add(findViewById(R.id.small_scan_view_2))
        lottieList.add(findViewById(R.id.small_scan_view_3))
        lottieList.add(findViewById(R.id.small_scan_view_4))
        lottieList.add(findViewById(R.id.small_scan_view_5))
        lottieList.add(findViewById(R.id.small_scan_view_6))
        // The list is typed as View, so each of these ids must be a LottieAnimationView in the
        // layout, or the cast throws when the delayed block runs.
        handler.postDelayed({playLottie(lottieList[0] as LottieAnimationView)}, 220 * 4L)
        handler.postDelayed({playLottie(lottieList[1] as LottieAnimationView)}, 300 * 8L)
        handler.postDelayed({playLottie(lottieList[2] as LottieAnimationView)}, 3000L)
        handler.postDelayed({playLottie(lottieList[3] as LottieAnimationView)}, 3500L)
        handler.postDelayed({playLottie(lottieList[4] as LottieAnimationView)}, 5600L)
        handler.postDelayed({playLottie(lottieList[5] as LottieAnimationView)}, 6320L)
        handler.postDelayed({startAnimator(item1Animator)}, 350 * 4L)
        handler.postDelayed({startAnimator(item2Animator)}, 2900L)
        handler.postDelayed({startAnimator(item3Animator)}, 4500L)
        progressAnimator.start()
        EventLogger.logWithParam(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(if (WifiInfoStore.hasPermission()) "" else ""))
    }

    /**
     * The value runs from 0 to 1500 over 300 ms, so one value unit is 0.2 ms. In animateItemSwap
     * the outgoing image fades over values 0–1000 (the first 200 ms) and the incoming image fades
     * in over 500–1500 (the last 200 ms), so the two overlap for 100 ms.
     */
    private fun createItemAnimator(outgoingImage: AppCompatImageView, outgoingText: TextView, incomingImage: AppCompatImageView, incomingText: TextView): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 3000f / 2).apply {
            duration = 3000 / 10
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // GONE, not just transparent, so the replaced pair no longer takes space in
                    // the layout.
                    outgoingImage.visibility = View.GONE
                    outgoingText.visibility = View.GONE
                }

                // Resets the incoming pair to fully transparent, with the image 80% of its width
                // to the right, so animateItemSwap can slide it back to 0. The width is read when
                // the swap starts.
                override fun onAnimationStart(animation: Animator?) {
                    incomingImage.visibility = View.VISIBLE
                    incomingText.visibility = View.VISIBLE
                    incomingImage.alpha = 0f
                    incomingText.alpha = 0f
                    incomingImage.translationX = incomingImage.width * 0.8f
                }
            })
            addUpdateListener { valueAnimator ->
                animateItemSwap(outgoingImage, outgoingText, incomingText, incomingImage, valueAnimator)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (WifiInfoStore.hasPermission()) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = getString(R.string.wifi_security_wifi_scan_wifi_name, WifiInfoStore.ssid())
            startScan()
            startItemAnimations()
        } else {
            subtitleView.visibility = View.GONE
            startScan()
            startItemAnimations()
        }
    }

    override fun onStop() {
        super.onStop()
        // Passes the same two arguments as the showDialog call in navigateBack.
        DialogUtils.removeListener(this, this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            navigateBack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * Both the toolbar home button and the back press come here, so neither one finishes the
     * activity directly. They only show a dialog built from five decoded strings.
     */
    private fun navigateBack() {
        DialogUtils.showDialog(
            this, this, DialogConfig(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
            )
        )
    }

    /**
     * These helpers have no instance access, so they take the activity or its views as parameters.
     */
    private companion object {
        private fun readArpTable(latch: CountDownLatch, activity: WifiSecurityScanActivity) {
            // Counts the latch down once. The two expressions after it produce values that are
            // discarded.
            val onFinished: () -> Unit = {
                latch.countDown()
                activity.label
                StringDecoder.decode("")
            }
            // Cleared first so that rows from an earlier scan do not pile up in the shared store.
            WifiInfoStore.scanResults.clear()
            val regex = StringDecoder.decode("")
            // The outer catch takes every Throwable, so even a failing read reaches onFinished and
            // releases the latch. Rows added before the failure stay in the list.
            try {
                val reader = BufferedReader(FileReader(StringDecoder.decode("")))
                // skip the header line
                reader.readLine()
                var line: String? = ""
                while (reader.readLine().also { line = it } != null) {
                    // The IP is the text before the first space. A line with no space makes
                    // indexOf return -1, substring throws, and the outer catch ends the whole
                    // parse.
                    val ip = line!!.substring(0, line!!.indexOf(" "))
                    val matcher = Pattern.compile(regex).matcher(line)
                    if (matcher.find()) {
                        val mac = matcher.group(1)
                        // Rows whose captured group equals a fixed decoded string are skipped.
                        if (mac == StringDecoder.decode("")) continue
                        val upperMac = mac.uppercase(Locale.US)
                        // The vendor is looked up with the group in its original case, while the
                        // row stores the uppercased form.
                        val vendor = WifiInfoStore.vendorOf(mac)
                        var hostName = ""
                        // A failed host lookup leaves hostName empty and the row is still kept.
                        try {
                            hostName = VendorLookup(ip).lookup()
                        } catch (t: Throwable) {
                        }
                        val scanResult = ScanResultItem(ip, upperMac, vendor, hostName)
                        WifiInfoStore.scanResults.add(scanResult)
                    }
                }
            } catch (t: Throwable) {

            }
            onFinished()
        }

        private fun measureDownloadSpeed(latch: CountDownLatch, activity: WifiSecurityScanActivity) {
            val onFinished: () -> Unit = {
                latch.countDown()
                activity.label
                StringDecoder.decode("")
            }
            // Shuffles a copy and takes two URLs, so each scan probes a random pair. A shorter
            // list gives fewer calls, and an empty one gives none, leaving every sample at zero.
            val urlList = WifiInfoStore.urls.toMutableList().apply {
                shuffle()
            }
            val requests = urlList
                .take(6 / 3)
                .map { Request.Builder().url(it).build() }
            val bytesPerUrl = HashMap<HttpUrl, Long>()
            // The interceptor records bytes per URL into this map. The sampling loop below reads
            // the total while holding the map's monitor.
            val interceptor = LatencyInterceptor(bytesPerUrl)
            val okHttpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build()
            val calls = requests.map { okHttpClient.newCall(it) }
            calls.forEach { call ->
                Thread {
                    // Each call runs on its own thread, so both downloads proceed while the loop
                    // below samples.
                    WifiInfoStore.pingCall(call)
                }.start()
            }
            // Takes eight samples one second apart, each being the cumulative bytes divided by the
            // seconds elapsed, which is the average rate so far. For example, 4,000,000 bytes
            // after round 4 gives 1,000,000 per second. The stored result is the mean of the eight
            // samples.
            val speedSamples = mutableListOf<Long>()
            (1..8).forEach { round: Int ->
                Thread.sleep(1000)
                val total = synchronized(bytesPerUrl) { bytesPerUrl.values.sum() }
                StringDecoder.decode("") + total
                speedSamples.add(total / round)
            }
            // Cancels both downloads after about eight seconds, whether or not they have finished.
            calls.forEach { call -> call.cancel() }
            WifiInfoStore.averageLatency = speedSamples.average().toLong()
            WifiInfoStore.averageLatencyText = FileSizeFormatter.format(WifiInfoStore.averageLatency, true) + StringDecoder.decode("")
            onFinished()
        }

        private fun onToolbarReady(activity: WifiSecurityScanActivity) {
            activity.startItemAnimations()
        }

        private fun updateProgressBar(bar: ScanProgressBar, valueAnimator: ValueAnimator) {
            bar.setProgress(valueAnimator.animatedFraction)
        }

        /**
         * Trace: at value 250 the outgoing image has alpha 0.75 and is shifted left by 0.2 of its
         * width. At 1000 it has alpha 0 at -0.8 width, while the incoming image has alpha 0.5 at
         * +0.4 width. At 1500 the incoming image has alpha 1 at translation 0. The texts do not
         * fade: they switch at once when the value passes 1000.
         */
        private fun animateItemSwap(outgoingImage: AppCompatImageView, outgoingText: TextView, incomingText: TextView, incomingImage: AppCompatImageView, valueAnimator: ValueAnimator) {
            val value = valueAnimator.animatedValue as Float
            when {
                value <= 1000f -> {
                    val fraction = value / 1000f
                    outgoingImage.alpha = 1 - fraction
                    outgoingImage.translationX = (outgoingImage.width * 0.8f * (-1 * fraction))
                }
                else -> {
                    outgoingImage.alpha = 0f
                    outgoingText.alpha = 0f
                    incomingText.alpha = 1f
                }
            }
            // Runs as well as the when above, so between 500 and 1000 both images move at the same
            // time.
            if (value >= 500f) {
                val fraction = (value - 500) / 1000f
                incomingImage.alpha = fraction
                incomingImage.translationX = ((1 - fraction) * (incomingImage.width * 0.8f))
            }
        }

        private fun startAnimator(animator: ValueAnimator) {
            animator.start()
        }

        private fun playLottie(lottieAnimationView: LottieAnimationView) {
            lottieAnimationView.playAnimation()
        }

        /**
         * Fades the item area, the title, the subtitle and the progress bar together. The subtitle
         * is reached through the activity because this helper has no instance access.
         */
        private fun fadeOutScanViews(
            scanItemArea: ViewGroup, scanningTitleView: TextView, activity: WifiSecurityScanActivity,
            scanningProgressBar: ScanProgressBar, alphaAnimator: ValueAnimator
        ) {
            val alpha = 1 - alphaAnimator.animatedFraction
            scanItemArea.alpha = alpha
            scanningTitleView.alpha = alpha
            activity.subtitleView.alpha = alpha
            scanningProgressBar.alpha = alpha
        }
    }
}
