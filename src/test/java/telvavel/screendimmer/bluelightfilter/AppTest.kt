/*
 * Checks that the application starts Koin on creation and binds the context, one shared
 * OverlayController and the two use-case hosts to it. It also checks that a second start fails.
 */
package telvavel.screendimmer.bluelightfilter

import android.content.Context
import data.OverlayController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.error.KoinAppAlreadyStartedException
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import usecases.OverlayStateHost
import usecases.ScreenHost

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun startsKoinOnceWithTheAppModule() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric has already created the application, so Koin is running before the test body
        // starts.
        val koin = GlobalContext.get()
        assertSame(app, koin.get<Context>())
        val controller = koin.get<OverlayController>()
        // Both hosts receive the same controller, so the module holds it as one shared instance.
        assertSame(controller, koin.get<ScreenHost>().overlayController)
        assertSame(controller, koin.get<OverlayStateHost>().stateDataSource)

        // Running onCreate again tries to start Koin a second time and throws.
        val error = assertThrows(KoinAppAlreadyStartedException::class.java) { app.onCreate() }
        assertEquals("A Koin Application has already been started", error.message)
    }
}
