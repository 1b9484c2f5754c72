/*
 * Work item that asks the remote install service for a deferred install of the given modules.
 * DeferredInstallCallback completes completionSource when the service answers, and a
 * RemoteException during the call is logged and fails completionSource instead.
 */
package app.splitinstall;

import core.InstallService;
import core.RemoteTask;

import android.os.RemoteException;

import java.util.List;

import tasks.TaskSource;

final class DeferredInstallTask extends RemoteTask {
    final SplitInstallRemote remote;
    final List moduleNames;
    final TaskSource completionSource;

    DeferredInstallTask(SplitInstallRemote remote, TaskSource taskSource, List moduleNames, TaskSource completionSource) {
        super(taskSource);
        this.remote = remote;
        this.moduleNames = moduleNames;
        this.completionSource = completionSource;
    }

    @Override
    protected final void execute() {
        try {
            InstallService service = remote.serviceConnection.getService();
            // The names are converted through SplitInstallRemote.toModuleList and sent with the
            // same default options that cancelInstall uses.
            service.deferredInstall(SplitInstallRemote.getClientName(remote), SplitInstallRemote.toModuleList(moduleNames), SplitInstallRemote.defaultOptions(), new DeferredInstallCallback(remote, completionSource));
        } catch (RemoteException e) {
            // %s formats the list through its toString, so every module name appears in the log
            // message.
            SplitInstallRemote.getLogger().error(e, "deferredInstall(%s)", moduleNames);
            completionSource.fail(new RuntimeException(e));
        }
    }
}
