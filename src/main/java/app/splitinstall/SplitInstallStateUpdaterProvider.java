/*
 * Supplies the listener registry that the context module looks up for its context and refuses null
 * through NullChecks. The value is whatever SplitInstallListenerRegistry.getInstance returns for
 * that context.
 */
package app.splitinstall;

import core.InstanceProvider;
import core.NullChecks;

public final class SplitInstallStateUpdaterProvider implements InstanceProvider {
    private final AppContextModule contextModule; // Application context

    public SplitInstallStateUpdaterProvider(AppContextModule contextModule) {
        this.contextModule = contextModule;
    }

    @Override
    public final Object provide() {
        SplitInstallListenerRegistry listenerRegistry = contextModule.getListenerRegistry();
        NullChecks.checkNotNull(listenerRegistry);
        return listenerRegistry;
    }

}
