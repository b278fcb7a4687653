package com.oh.app

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.oh.app.cleanmastermodules.donepage.DonePagePreActivity
import com.oh.app.cleanmastermodules.specialclean.home.SpecialCleanActivity
import com.oh.app.main.MainActivity
import com.oh.app.view.BottomButtonLayout
import com.oh.clean.api.AppJunkTask
import com.oh.clean.data.AppJunkInfo
import common.app.module.core.CleanConfig
import common.app.module.core.PreferenceStore
import core.app.module.common.StringCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpecialCleanTest {
    private fun write(path: String, size: Int) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("timed out")
    }

    @Test
    fun wechatCleanDeletesSafeJunkAndOpensDonePage() {
        // the storage permission the screen asks for (its name is hidden)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringCipher.decode(""))
        val cache = write("tencent/MicroMsg/cache/c1.tmp", 3000)
        val picture = write("tencent/MicroMsg/image2/a.jpg", 5000)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val entries = main.findViewById<LinearLayout>(R.id.entries)
        (0 until entries.childCount).map { entries.getChildAt(it) as Button }.first { it.text == "WeChat Clean" }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(SpecialCleanActivity::class.java, intent).setup().get()
        assertEquals("Junk found in WeChat", screen.findViewById<TextView>(R.id.tip_label).text)

        val button = screen.findViewById<BottomButtonLayout>(R.id.bottom_button_layout)
        // the card holds the cache file, checked, and the random placeholder the screen adds
        idleUntil { button.isPositive && PreferenceStore.getStore(CleanConfig.prefName).getLong(CleanConfig.wxCleanedKey, 0) > 3000 }
        button.flashButton.performClick()
        idleUntil { shadowOf(screen).nextStartedActivity?.component?.className == DonePagePreActivity::class.java.name }
        idleUntil { !cache.exists() }
        assertTrue(picture.exists())
        assertTrue(screen.isFinishing)
        assertTrue(PreferenceStore.getStore(CleanConfig.prefName).getLong(CleanConfig.wxSizeKey, 0) > 3000)
        assertFalse(PreferenceStore.getStore(CleanConfig.prefName).getLong(CleanConfig.totalKey, 0) == 0L)
    }

    @Test
    fun appJunkTaskMarksCacheFilesSafeAndKeepsMediaApart() {
        write("tencent/MobileQQ/temp/t.tmp", 100)
        write("tencent/MobileQQ/chatpic/p.jpg", 200)
        write("tencent/MicroMsg/cache/other.tmp", 300)
        val found = ArrayList<AppJunkInfo>()
        var finished = false
        AppJunkTask(Handler(Looper.getMainLooper())).start(AppJunkTask.CATEGORY_QQ, object : AppJunkTask.Listener() {
            override fun onJunkFound(info: AppJunkInfo) { found.add(info) }
            override fun onFinished() { finished = true }
        })
        idleUntil { finished }
        assertEquals(listOf("t.tmp" to true, "p.jpg" to false), found.sortedBy { it.size }.map { File(it.fileName).name to it.isPlaceholder })
        assertEquals("com.tencent.mobileqq", found.single { !it.isPlaceholder }.packageName)
    }
}
