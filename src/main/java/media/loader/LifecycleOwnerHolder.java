/*
 * Stand-alone lifecycle and view-model owner whose lifecycle is moved to RESUMED in the
 * constructor and not changed again by this class, so a LoaderManager obtained from it runs
 * loaders at once without being tied to any activity.
 */
package media.loader;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

class LifecycleOwnerHolder implements LifecycleOwner, ViewModelStoreOwner {

    private final ViewModelStore viewModelStore = new ViewModelStore();
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public LifecycleOwnerHolder() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

}
