/*
 * Styles a window's system bars edge to edge, with one class per API level that only changes what
 * that level allows over its parent. setUp lets content draw behind the bars, picks each bar's
 * colour from a ColorRange and, where the platform allows, sets whether the bar's icons are drawn
 * for a light bar. adjustLayout changes the window's layout attributes, and does nothing below API
 * 28. Callers run both on the same window, and systemBarStyler stays null until a styler is stored
 * in it.
 */
@file:JvmName("WindowStyles")

package activity

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import resolvers.ColorResolver
import systembars.SystemBarStyler

/** The navigation bar's scrims, for light and for dark bars. */
@JvmField val SCRIM_LIGHT = Color.argb(0xe6, 0xff, 0xff, 0xff)
@JvmField val SCRIM_DARK = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

/** The styler that lays the windows out, once one is kept. */
@JvmField var systemBarStyler: SystemBarStyler? = null

/** A bar's colours, on light and on dark content. */
class ColorRange(val light: Int, val dark: Int, val resolver: ColorResolver) {
    /**
     * A true argument picks the dark colour, so ColorRange(white, black, resolver).color(true)
     * gives black and color(false) gives white.
     */
    fun color(dark: Boolean) = if (dark) this.dark else light
}

object Colors {
    @JvmField val colorResolver = ColorResolver()
}

/** Edge to edge on API 21: the bars' icons can't be dark, so the bars keep their dark colours. */
open class EdgeToEdgeBase : SystemBarStyler {
    /**
     * While this is false, setUp always passes true to color(), so the status bar gets its dark
     * colour whatever statusBarDark says.
     */
    protected open val lightStatusBar = false
    protected open val lightNavigationBar = false

    override fun setUp(statusBarStyle: ColorRange, navigationBarStyle: ColorRange, window: Window, view: View, statusBarDark: Boolean, navigationBarDark: Boolean) {
        // From here the content draws under the bars, so it has to pad itself by the insets, as
        // MainScreen does with safeDrawingPadding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // With lightStatusBar true, statusBarDark false picks the light colour; with it false, the
        // argument is always true and the dark colour is used.
        window.statusBarColor = statusBarStyle.color(statusBarDark || !lightStatusBar)
        window.navigationBarColor = navigationBarStyle.color(navigationBarDark || !lightNavigationBar)
        val controller = WindowInsetsControllerCompat(window, view)
        // A light appearance draws dark icons for a light bar, so a light bar (statusBarDark
        // false) sets it true; below API 23 the call is skipped and the icons stay as they are.
        if (lightStatusBar) controller.isAppearanceLightStatusBars = !statusBarDark
        if (lightNavigationBar) controller.isAppearanceLightNavigationBars = !navigationBarDark
    }

    /**
     * Below API 28 there is no cut-out mode to set, so the window's attributes are left untouched.
     */
    override fun adjustLayout(window: Window) {}
}

/** From API 23 the status bar can be light. */
open class EdgeToEdgeApi23 : EdgeToEdgeBase() {
    override val lightStatusBar = true
}

/** From API 26 the navigation bar can be light too. */
open class EdgeToEdgeApi26 : EdgeToEdgeApi23() {
    override val lightNavigationBar = true
}

/** From API 28 the content reaches into the short edges' cut-outs. */
open class EdgeToEdgeApi28 : EdgeToEdgeApi26() {
    protected open val cutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

    override fun adjustLayout(window: Window) {
        // Assigning the attributes back is what hands the change to the window; changing the
        // returned object alone would not apply it.
        window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = cutoutMode }
    }
}

/** From API 29 the system adds no contrast scrim of its own behind the bars. */
open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    override fun setUp(statusBarStyle: ColorRange, navigationBarStyle: ColorRange, window: Window, view: View, statusBarDark: Boolean, navigationBarDark: Boolean) {
        // The parent's colours and icon appearance are set first, and the contrast flags after
        // them.
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarDark, navigationBarDark)
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}

/** From API 30 the content reaches into every cut-out. */
class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override val cutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
}
