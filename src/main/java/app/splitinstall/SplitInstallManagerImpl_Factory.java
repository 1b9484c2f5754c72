/*
 * Builds a new SplitInstallManagerImpl on each provide call from four injected providers: the
 * remote, the listener registry, the installed state and the pending modules. Each dependency is
 * fetched from its provider at that moment, so whether managers share instances depends entirely
 * on what those providers return. The factory keeps no state of its own besides the four
 * providers.
 */
package app.splitinstall;

import core.InstanceProvider;

public final class SplitInstallManagerImpl_Factory implements InstanceProvider {
    private final InstanceProvider remoteProvider; // SplitInstallRemote
    private final InstanceProvider listenerRegistryProvider; // SplitInstallListenerRegistry
    private final InstanceProvider installedStateProvider; // SplitInstallInstalledState
    private final InstanceProvider pendingModulesProvider; // SplitInstallPendingModules

    public SplitInstallManagerImpl_Factory(InstanceProvider remoteProvider, InstanceProvider listenerRegistryProvider, InstanceProvider installedStateProvider, InstanceProvider pendingModulesProvider) {
        this.remoteProvider = remoteProvider;
        this.listenerRegistryProvider = listenerRegistryProvider;
        this.installedStateProvider = installedStateProvider;
        this.pendingModulesProvider = pendingModulesProvider;
    }

    @Override
    public final Object provide() {
        // Each provider must return the type it is cast to, or a ClassCastException is thrown. No
        // null check is made here, so a null value reaches the manager's constructor as is.
        SplitInstallRemote remote = (SplitInstallRemote) remoteProvider.provide();
        SplitInstallListenerRegistry listenerRegistry = (SplitInstallListenerRegistry) listenerRegistryProvider.provide();
        SplitInstallInstalledState installedState = (SplitInstallInstalledState) installedStateProvider.provide();
        SplitInstallPendingModules pendingModules = (SplitInstallPendingModules) pendingModulesProvider.provide();
        return new SplitInstallManagerImpl(
                remote, listenerRegistry, installedState, pendingModules
        );
    }
}
