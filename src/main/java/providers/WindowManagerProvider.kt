/*
 * Returns the service's WindowManager from getSystemService on each call; the result is nullable
 * because that call can return null.
 */
package providers

import android.app.Service
import android.view.WindowManager

/** Gives the service's window manager. */
class WindowManagerProvider(val kind: Int, val service: Service) : () -> WindowManager? {
    override fun invoke() = service.getSystemService(WindowManager::class.java)
}
