package app.splitinstall;

import java.util.ArrayList;

/**
 * Tells the listeners that a request whose modules are all installed is done: session 0,
 * INSTALLED, nothing downloaded.
 */
final class InstalledModulesNotifier implements Runnable {
    private final SplitInstallManagerImpl manager;
    private final SplitInstallRequest request;

    InstalledModulesNotifier(SplitInstallManagerImpl manager, SplitInstallRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        SplitInstallManagerImpl.getListenerRegistry(manager).notifyListeners(new SplitInstallSessionStateValue(
                0, 5, 0, 0L, 0L, request.getModuleNames(),
                SplitInstallManagerImpl.getLanguageTags(request.getLanguages()), null, new ArrayList()));
    }
}
