/*
 * Tracks modules requested but not yet finished: callers add names when they ask the service, and
 * session updates with status 5, 6 or 7 (installed, failed, canceled) remove that session's
 * modules.
 */
package app.splitinstall;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Modules requested from the service whose session has not ended yet (installed, failed or
 * canceled).
 */
final class SplitInstallPendingModules implements SplitInstallListener {
    private final Set modules = new HashSet();

    synchronized void addModules(Collection moduleNames) {
        modules.addAll(moduleNames);
    }

    /**
     * A copy, so callers never see or change the live set.
     */
    synchronized Set getModules() {
        return new HashSet(modules);
    }

    @Override
    public synchronized void onStateUpdate(Object stateObject) {
        SplitInstallSessionState state = (SplitInstallSessionState) stateObject;
        List moduleNames = state.getModuleNamesNullable();
        int status = state.getStatus();
        // Updates with other statuses, or without module names, leave the set unchanged.
        if ((status == 5 || status == 6 || status == 7) && moduleNames != null) {
            modules.removeAll(moduleNames);
        }
    }
}
