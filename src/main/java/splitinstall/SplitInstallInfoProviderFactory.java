/*
 * Provider that builds a new SplitInstallInfoProvider on every get call. It asks the wrapped
 * provider for a Context at that moment, not when the factory is created.
 */
package splitinstall;

import android.content.Context;

import splitcore.Provider;

public final class SplitInstallInfoProviderFactory implements Provider {

    private final Provider<Context> provider;

    public SplitInstallInfoProviderFactory(Provider<Context> provider) {
        this.provider = provider;
    }

    public static SplitInstallInfoProviderFactory create(Provider<Context> provider) {
        return new SplitInstallInfoProviderFactory(provider);
    }

    @Override
    public final Object get() {
        Context context = provider.get();
        return new SplitInstallInfoProvider(context);
    }
}
