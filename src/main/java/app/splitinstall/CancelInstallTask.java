/*
 * Work item that asks the remote install service to cancel one session and reports the outcome
 * through completionSource. CancelCallback completes it when the service answers, and a
 * RemoteException during the call fails it instead.
 */
package app.splitinstall;

import core.InstallService;
import core.RemoteTask;

import android.os.RemoteException;

import tasks.TaskSource;

final class CancelInstallTask extends RemoteTask {
    final SplitInstallRemote remote;
    final int sessionId;
    final TaskSource completionSource;

    /**
     * taskSource is passed to RemoteTask, while completionSource is the source that this task and
     * its callback settle.
     */
    CancelInstallTask(SplitInstallRemote remote, TaskSource taskSource, int sessionId, TaskSource completionSource) {
        super(taskSource);
        this.remote = remote;
        this.sessionId = sessionId;
        this.completionSource = completionSource;
    }

    @Override
    protected final void execute() {
        try {
            InstallService service = remote.serviceConnection.getService();
            service.cancelInstall(SplitInstallRemote.getClientName(remote), sessionId, SplitInstallRemote.defaultOptions(), new CancelCallback(remote, completionSource));
        } catch (RemoteException e) {
            SplitInstallRemote.getLogger().error(e, "cancelInstall(%d)", sessionId);
            // Wrapping the checked RemoteException in a RuntimeException lets it travel through
            // the task's failure path.
            completionSource.fail(new RuntimeException(e));
        }
    }
}
