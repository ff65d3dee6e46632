package androidx.lifecycle;

/** The saved-state-handles view model of an owner, which AndroidX keeps to its own package. */
public final class K_2 {
    public static ViewModel h(ViewModelStoreOwner owner) {
        return SavedStateHandleSupport.getSavedStateHandlesVM(owner);
    }
}
