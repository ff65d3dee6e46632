/*
 * Exposes to Java callers the view model in which an owner's saved state handles are kept, through
 * the AndroidX SavedStateHandleSupport accessor.
 */
package app.support;

import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

/** The saved-state-handles view model of an owner, which AndroidX keeps internal to its Kotlin code. */
public final class SavedStateHandles {
    public static ViewModel viewModelOf(ViewModelStoreOwner owner) {
        return SavedStateHandleSupport.getSavedStateHandlesVM(owner);
    }
}
