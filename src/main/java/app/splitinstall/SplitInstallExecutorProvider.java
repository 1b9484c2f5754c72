/*
 * Fetches a SplitInstallExecutor from the wrapped provider and passes it on, refusing null through
 * NullChecks.
 */
package app.splitinstall;

import core.InstanceProvider;
import core.NullChecks;

public final class SplitInstallExecutorProvider implements InstanceProvider {
    private final AppContextModule contextModule; // Application context
    private final InstanceProvider executorProvider; // SplitInstallExecutor

    public SplitInstallExecutorProvider(AppContextModule contextModule, InstanceProvider executorProvider) {
        this.contextModule = contextModule;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object provide() {
        // The cast requires the wrapped provider to produce a SplitInstallExecutor; any other type
        // throws ClassCastException before the null check runs.
        SplitInstallExecutor splitInstallExecutor = (SplitInstallExecutor) this.executorProvider.provide();
        NullChecks.checkNotNull(splitInstallExecutor);
        return splitInstallExecutor;
    }
}
