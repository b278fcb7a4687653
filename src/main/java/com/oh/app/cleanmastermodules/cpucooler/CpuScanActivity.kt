/*
 * Runs a CPU scan screen in which a Lottie animation drives the work. When the animation starts,
 * the installed apps whose package names are keys in OptPackageManager's package map become
 * CpuScanResultItem entries, and these are published to CpuDetailSelection with every one
 * selected. When the animation ends, and only between onStart and onStop, the animation and
 * description text fade out and a ScanFinishListener attached to that fade takes over. onCreate
 * logs analytics events, lays the content out under a transparent status bar, adds a toolbar with
 * an up button and registers the animation listener.
 */
package com.oh.app.cleanmastermodules.cpucooler

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import core.app.main.common.CpuDetailSelection
import core.app.main.common.EventLogger
import core.app.main.common.InstalledAppsProvider
import core.app.main.common.ScanFinishListener
import core.app.main.common.StatusBarHelper
import core.app.main.common.m30

import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.app.cleanmastermodules.cpucooler.item.CpuScanResultItem
import com.oh.app.packagemanager.OptPackageManager

class CpuScanActivity : AppCompatActivity() {

    lateinit var lottieView: LottieAnimationView
    lateinit var rootView: ViewGroup

    /**
     * Set true in onStart and false in onStop; onAnimationEnd checks it, so the fade-out and
     * hand-off are skipped when the animation ends after the activity has stopped.
     */
    var isStarted = false

    /**
     * Rebuilt at each animation start, and then copied into CpuDetailSelection.allItems, which the
     * detail list items read.
     */
    val scanResultItems = ArrayList<CpuScanResultItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter event is logged only when the intent extras match the expected values; a
        // missing extra falls back to a default, so the comparisons never see null.
        val enterAnime = intent.getStringExtra(m30.㦡("")) ?: ""
        if (enterAnime == m30.㦡("")) {
            val from = intent.getStringExtra(m30.㦡("")) ?: m30.㦡("")
            val extraInfo = intent.getStringExtra(m30.㦡("")) ?: ""
            if (extraInfo == m30.㦡("")) {
                EventLogger.logEvent(m30.㦡(""), m30.㦡(""), m30.㦡(""), m30.㦡(""),
                        Build.BRAND, m30.㦡(""), from)
            } else if (extraInfo == m30.㦡("")) {
                EventLogger.logEvent(m30.㦡(""), m30.㦡(""), m30.㦡(""),
                        m30.㦡(""), Build.BRAND, m30.㦡(""), from)
            }
        }
        setContentView(R.layout.activity_cpu_scan)

        rootView = findViewById(R.id.root_view)

        val statusBarHelper = StatusBarHelper.fromActivity(this)
        statusBarHelper.makeTransparent()
        statusBarHelper.applyStatusBarLayout()

        // The status bar was made transparent, so the top padding equals its height to keep the
        // content from drawing underneath it.
        rootView.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        lottieView = findViewById(R.id.lottie_view)
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator?) {
                // Cleared first so that a repeated animation start does not append duplicate
                // entries.
                scanResultItems.clear()

                val installedPackages = OptPackageManager.getPackageMap().keys

                val installedAppInfoList = InstalledAppsProvider.getInstalledApps()
                // Keeps only apps whose package name is in the map's key set; for example, three
                // installed apps of which two are in the map give two items.
                val installedRunningAppInfoList = installedAppInfoList
                        .filter { installedPackages.contains(it.packageName) }

                installedRunningAppInfoList
                        .forEach { scanResultItems.add(CpuScanResultItem(it.packageName, it)) }

                // Every scanned app starts out selected
                CpuDetailSelection.allItems.clear()
                CpuDetailSelection.allItems.addAll(scanResultItems)
                // The selected set is rebuilt from scratch, so selections left over from an
                // earlier scan do not carry over.
                CpuDetailSelection.selectedPackageNames.clear()
                CpuDetailSelection.allItems.forEach {
                    CpuDetailSelection.selectedPackageNames.add(it.packageName)
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isStarted) {
                    return
                }
                // Fades alpha from 1 to 0 over 400 ms and applies the same value on each frame to
                // both the animation and the description text.
                val fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f)
                fadeOutAnimator.duration = 400
                fadeOutAnimator.addUpdateListener {
                    val value = it.animatedValue as Float
                    lottieView.alpha = value
                    findViewById<TextView>(R.id.desc_text_view).alpha = value
                }
                // The listener is given this activity, so what happens after the fade is decided
                // inside ScanFinishListener.
                fadeOutAnimator.addListener(ScanFinishListener(this@CpuScanActivity))
                fadeOutAnimator.start()
            }
        })
        EventLogger.logEvent(m30.㦡(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Home finishes the activity but still falls through to super, so the returned value
            // always comes from the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }
}
