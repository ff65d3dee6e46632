/*
 * Resolves OverlayStateHost from Koin's global context each time it is invoked, so Koin has to be
 * started first.
 */
package scheduling

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import usecases.OverlayStateHost

/** Gives the worker the overlay state's host from Koin. */
class OverlayStateFactory(val kind: Int) : () -> Any?, KoinComponent {
    /**
     * OverlayStateHost is declared single, so every call returns the same instance.
     */
    override fun invoke(): Any? = get<OverlayStateHost>()
}
