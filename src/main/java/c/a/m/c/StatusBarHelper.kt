/*
 * Wraps one activity's window so its content is drawn under the status bar. Most members are other
 * names for two calls: configure sets the layout flags, and apply clears translucency and paints
 * the bar in the stored colour. configure replaces every system UI flag, so it must run before
 * setLightMode or applyLightMode, or the dark-icon flag is lost. Each factory builds a new helper,
 * so a colour set on one helper is not seen by another.
 */
package c.a.m.c

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Lays a screen out under a transparent status bar; the screen pads its root by [statusBarHeight]. */
class StatusBarHelper private constructor(private val activity: Activity) {

    private var color = Color.TRANSPARENT

    /** Content is laid out behind the status bar. */
    fun configure() {
        // This is an assignment, not an OR, so any flag set earlier is cleared, dark icons
        // included.
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** The status bar is drawn transparent over the content. */
    fun apply() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The window must draw system bar backgrounds for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /** The status bar is drawn in [color] (transparent unless set) once [apply] runs. */
    fun setColor(color: Int) { this.color = color }

    /** The status bar is drawn in [color] now. */
    fun setBarColor(color: Int) {
        setColor(color)
        apply()
    }

    fun setDarkText() = applyLightMode()

    fun setStyle() = setDarkText()

    fun initStatusBar() = configure()

    fun applyTransparency() = apply()

    fun setTransparentStatusBar() {
        configure()
        apply()
    }

    /** Dark status bar icons, for a light screen. */
    fun setLightMode() {
        val decorView = activity.window.decorView
        // The flag is ORed in, so the layout flags set by configure stay.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun makeTransparent() = apply()

    fun applyLayout() = configure()

    fun applyTranslucent() = configure()

    fun applyStatusBar() = apply()

    fun update() = configure()

    fun setup() = apply()

    fun adjustLayout() = configure()

    fun makeTranslucent() = apply()

    fun applyInsets() = configure()

    fun applyTransparentStatus() = apply()

    fun applyStyle() = configure()

    fun commit() = apply()

    fun show() = apply()

    fun prepare() = configure()

    fun translucent() = apply()

    fun applyStatusBarLayout() = configure()
    fun init() = configure()

    fun applyPadding() = apply()

    fun setTransparent() = configure()

    fun setCollapse() = configure()

    fun setNightMode() = apply()

    fun setTranslucent() = apply()

    fun applyWindowFlags() = apply()

    fun immersive() = configure()

    fun setLightStatus() = applyLightMode()

    fun adjustPadding() = configure()

    fun applyTransparent() {
        configure()
        apply()
    }

    /**
     * Returns the same helper so calls can be chained.
     */
    fun transparentStatusBar(): StatusBarHelper {
        apply()
        return this
    }

    fun fitWindow() = configure()

    fun makeStatusBarTransparent() = apply()

    fun adjustForStatusBar() = configure()

    fun applyTopInset() = configure()

    fun transparent() = apply()

    /** Dark status bar icons, for a light screen. */
    fun applyLightMode() {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun applyTheme() = configure()

    fun applyLightIcons() = apply()

    /**
     * with makes a fresh helper on each call. For example, with(a).setColor(c) followed by
     * with(a).apply() paints the bar transparent.
     */
    companion object {
        @JvmStatic
        fun with(activity: Activity) = StatusBarHelper(activity)

        @JvmStatic
        fun attach(activity: Activity) = with(activity)

        @JvmStatic
        fun create(activity: Activity) = with(activity)

        @JvmStatic
        val height: Int
            get() = statusBarHeight
        // Without JvmStatic, Java reaches this and topInset only through
        // StatusBarHelper.Companion.
        fun forActivity(activity: Activity) = with(activity)

        @JvmStatic
        fun attachTo(activity: Activity) = with(activity)

        @JvmStatic
        fun from(activity: Activity) = with(activity)

        // The get operator lets Kotlin write StatusBarHelper[activity].
        operator fun get(activity: Activity) = with(activity)

        @JvmStatic
        fun fromActivity(activity: Activity) = with(activity)

        @JvmStatic
        fun of(activity: Activity) = with(activity)

        @JvmStatic
        fun getInstance(activity: Activity) = with(activity)

        val topInset: Int
            get() = statusBarHeight

        // On the JVM, statusBarHeight's getter already compiles to getStatusBarHeight, so this
        // function needs a different JVM name.
        @JvmName("statusBarHeightOf")
        fun getStatusBarHeight() = statusBarHeight

        @JvmStatic
        val statusBarHeight: Int
            get() {
                // System resources need no activity and are read again on every access. A missing
                // status_bar_height dimen gives 0.
                val resources = Resources.getSystem()
                val id = resources.getIdentifier("status_bar_height", "dimen", "android")
                return if (id > 0) resources.getDimensionPixelSize(id) else 0
            }
    }
}
