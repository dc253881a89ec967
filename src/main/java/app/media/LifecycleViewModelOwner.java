/*
 * Gives LoaderManager.getInstance the LifecycleOwner and ViewModelStoreOwner pair it requires
 * without an activity or fragment. The state is set to RESUMED in the constructor and no code in
 * this class changes it, so loaders start at once. The ViewModelStore that holds the
 * LoaderManager's state is never cleared here.
 */
package app.media;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

// Always-resumed owner so loaders can run without a screen.
class LifecycleViewModelOwner implements LifecycleOwner, ViewModelStoreOwner {

    private final ViewModelStore viewModelStore = new ViewModelStore();
    private final LifecycleRegistry lifecycleRegistry;

    public LifecycleViewModelOwner() {
        lifecycleRegistry = new LifecycleRegistry(this);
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
