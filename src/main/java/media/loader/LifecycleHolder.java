/*
 * Standalone LifecycleOwner and ViewModelStoreOwner for use outside an Activity or Fragment. It
 * has its own ViewModelStore, and the constructor is the only place it sets the lifecycle state,
 * to RESUMED.
 */
package media.loader;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

class LifecycleHolder implements LifecycleOwner, ViewModelStoreOwner {

    private final ViewModelStore viewModelStore = new ViewModelStore();
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public LifecycleHolder() {
        // Starting in RESUMED lets LiveData observers bound to this owner receive values
        // immediately.
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
