/*
 * Boots the app under Robolectric the way a device does: the manifest's start-up provider runs
 * first, then MainActivity is set up. It then draws the activity's whole window into a PNG under
 * target/ and prints the file's path.
 */
package telvavel.screendimmer.bluelightfilter

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.startup.InitializationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a device would (App from the manifest, the manifest's start-up provider, then
 * MainActivity) and writes a picture of the main screen: `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // Sets up the androidx start-up provider under the app's authority, which runs the
        // manifest's initializers before the activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "telvavel.screendimmer.bluelightfilter.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the Compose content has semantics nodes, so the picture shows the loaded
        // screen.
        activity.nodes()
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the whole window is captured.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        val file = File("target/main-screen.png")
        // PNG is lossless, so the quality value 100 has no effect on the output.
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen: " + file.absolutePath)
    }
}
