/*
 * Supplies the lifecycle, view model store and saved state registry that Compose needs for a view
 * a service shows. The service drives the public lifecycleRegistry through its states. The saved
 * state is restored in init, before anything reads the registry.
 */
package owners

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/** The lifecycle, view model store and saved state of a view that a service shows. */
class OverlayViewOwner : LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {
    @JvmField val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Declared after lifecycleRegistry because performRestore reads lifecycle, which is still
     * unset until lifecycleRegistry's initializer has run.
     */
    private val savedStateController = SavedStateRegistryController.create(this)

    init {
        // performRestore needs the lifecycle still INITIALIZED, which holds in init; null means
        // there is no saved state to restore.
        savedStateController.performRestore(null)
    }

    override val lifecycle get() = lifecycleRegistry
    override val viewModelStore = ViewModelStore()
    override val savedStateRegistry get() = savedStateController.savedStateRegistry
}
