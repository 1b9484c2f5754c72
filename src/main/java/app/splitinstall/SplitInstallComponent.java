/*
 * Builds one split install manager for an application context: one remote service client, one
 * installed-module record and one pending-module set, with the last two registered as session
 * listeners on the registry. The manager factory receives suppliers for all four, and
 * splitInstallManager asks it for a manager.
 */
package app.splitinstall;

import android.content.Context;

import core.InstanceProvider;

import java.util.concurrent.Executor;

import testing.LocalTestingSetup;

/**
 * Wires the split install manager for one application context from the providers.
 */
final class SplitInstallComponent {
    /**
     * The factory that splitInstallManager casts each result of to SplitInstallManager.
     */
    private final InstanceProvider managerProvider;

    private SplitInstallComponent(AppContextModule contextModule) {
        ApplicationContextProvider contextProvider = new ApplicationContextProvider(contextModule);
        InstanceProvider localTestingProvider = new SplitInstallDirectoryProvider(new LocalTestingDirProvider(contextProvider));
        InstanceProvider executorProvider = new SplitInstallExecutorProvider(contextModule, SplitInstallExecutor::new);
        InstanceProvider listenerRegistryProvider = new SplitInstallStateUpdaterProvider(contextModule);

        // Built once here; the lambda passed to the factory hands back this same instance.
        SplitInstallRemote remote = new SplitInstallRemote(contextProvider.getContext(),
                (LocalTestingSetup) localTestingProvider.provide(), (Executor) executorProvider.provide());
        SplitInstallInstalledState installedState = new SplitInstallInstalledState(contextProvider.getContext());
        SplitInstallPendingModules pendingModules = new SplitInstallPendingModules();
        // Registering the first listener also starts the registry's broadcast receiver.
        SplitInstallListenerRegistry listenerRegistry = (SplitInstallListenerRegistry) listenerRegistryProvider.provide();
        // Both follow the sessions: installed modules are recorded, ended sessions leave pending.
        listenerRegistry.register(installedState);
        listenerRegistry.register(pendingModules);

        // The remote, installedState and pendingModules suppliers always return the instances
        // built above; only the registry goes through its provider.
        managerProvider = new SplitInstallManagerImpl_Factory(() -> remote, listenerRegistryProvider,
                () -> installedState, () -> pendingModules);
    }

    static SplitInstallComponent get(Context context) {
        // Uses the application context rather than the caller's, so the component does not hold on
        // to an activity.
        return new SplitInstallComponent(new AppContextModule(context.getApplicationContext()));
    }

    SplitInstallManager splitInstallManager() {
        return (SplitInstallManager) managerProvider.provide();
    }
}
