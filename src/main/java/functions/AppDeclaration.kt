/*
 * Configures Koin when it is invoked with the KoinApplication. It first registers the app as the
 * Android context, then loads one module. In that module OverlayController, ScreenHost and
 * OverlayStateHost are singletons whose constructor arguments are resolved by type, and
 * MainViewModel is created through Koin's view model factory.
 */
package functions

import data.OverlayController
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.KoinApplication
import org.koin.dsl.module
import screens.MainViewModel
import telvavel.screendimmer.bluelightfilter.app.App
import usecases.OverlayStateHost
import usecases.ScreenHost

/**
 * The app's Koin declaration: its Android context and its one module.
 */
class AppDeclaration(
    val kind: Int,
    val app: App,
) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.androidContext(app)
        koinApplication.modules(
            module {
                // get() here resolves the Context that androidContext registered above.
                single { OverlayController(get()) }
                single { ScreenHost(get(), get()) }
                single { OverlayStateHost(get()) }
                viewModel { MainViewModel(get(), get()) }
            },
        )
    }
}
