/*
 * Launches one activity under Robolectric, either MainActivity or the class named by the activity
 * system property. It idles the main looper so posted work runs, prints the texts in view and
 * saves a PNG of the window's decor view. The only assertion is that the PNG is not empty.
 */
package com.oh.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oh.app.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric: MainActivity, or the activity named by -Dactivity=<class>;
 * prints the texts visible in its window and saves its picture in target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(System.getProperty("activity") ?: MainActivity::class.java.name) as Class<Activity>
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Runs tasks the activity posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("[start] ${screen.name}")
        texts.forEach { println("  $it") }

        // Native graphics mode makes draw produce real pixels. The width and height come from the
        // layout that setup() completed.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/${screen.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture: ${file.absolutePath}")
        assertTrue(file.length() > 0)
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }
}
