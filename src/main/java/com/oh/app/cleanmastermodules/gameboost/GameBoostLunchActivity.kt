/*
 * Plays a Lottie animation before a game starts. While the animation plays, installed apps are
 * saved on a background executor. When it ends, the package named in the intent extra is started
 * if it has a launch intent. The activity finishes itself when it stops without already finishing,
 * and when it resumes a second time.
 */
package com.oh.app.cleanmastermodules.gameboost

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast

import com.oh.app.common.AppExecutors
import com.oh.app.common.EventLogger
import com.oh.app.common.InstalledAppsProvider
import com.oh.app.common.MenuItemHelper
import com.oh.app.common.StatusBarHelper
import com.oh.app.common.StringHelper

import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.oh.framework.app.base.BaseAppCompatActivity

class GameBoostLunchActivity : BaseAppCompatActivity() {

    /**
     * The first onResume after onCreate makes this 1, and any later return makes it 2 or more.
     */
    private var resumeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_boost_lunch)

        StatusBarHelper.attach(this).apply {
            initStatusBar()
            applyTransparency()
        }

        findViewById<ViewGroup>(R.id.root_view).setPadding(0,
                StatusBarHelper.statusBarHeight, 0, 0)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<LottieAnimationView>(R.id.boost_animation_view).apply {
            setAnimation(StringHelper.decode(""))
            imageAssetsFolder = StringHelper.decode("")
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // Runs off the main thread, so saving each installed app does not stall the
                    // animation.
                    AppExecutors.executor.execute {
                        InstalledAppsProvider.getInstalledApps().forEach {
                            InstalledAppsProvider.save(it)
                        }
                    }
                }


                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Skips the launch when onStop or the home button has already started
                    // finishing the activity.
                    if (!isFinishing) {
                        val packageName = intent.getStringExtra(StringHelper.decode(""))
                        // A missing extra or a package with no launch intent leaves
                        // gameLaunchIntent null, so nothing is started.
                        val gameLaunchIntent = packageName?.let { packageManager.getLaunchIntentForPackage(it) }
                        if (gameLaunchIntent != null) {
                            startActivity(gameLaunchIntent)
                        }
                    }

                }
            })
            playAnimation()
        }
        EventLogger.logEvent(StringHelper.decode(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (MenuItemHelper.getItemId("", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        ++resumeCount
        // For example, returning to this screen after it has left the foreground gives a count of
        // 2, and the activity closes.
        if (resumeCount >= 2) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen, for example when the started game covers it, shows the toast once
        // and finishes, because the check fails after finish().
        if (!isFinishing) {
            Toast.makeText(application, getString(R.string.game_boost_lunch_toast),
                    Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
