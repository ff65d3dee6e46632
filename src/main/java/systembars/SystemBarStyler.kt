/*
 * Implemented by the EdgeToEdge classes, one per API level. setUp sets the bars' colours and icon
 * appearance, and adjustLayout sets the window's layout attributes.
 */
package systembars

import activity.ColorRange
import android.view.View
import android.view.Window

/** Lays a window out edge to edge and styles its bars for one API level. */
interface SystemBarStyler {
    fun setUp(statusBarStyle: ColorRange, navigationBarStyle: ColorRange, window: Window, view: View, statusBarDark: Boolean, navigationBarDark: Boolean)

    fun adjustLayout(window: Window)
}
