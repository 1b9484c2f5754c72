/*
 * Work item that sends one install request to the remote service. Module names and language tags
 * are merged into a single list, the progress is moved to stage 2 and encoded into the options,
 * and StartInstallCallback completes completionSource with the session id. A RemoteException
 * during the call is logged and fails completionSource instead.
 */
package app.splitinstall;

import core.InstallProgress;
import core.InstallService;
import core.RemoteTask;

import android.os.RemoteException;

import java.util.Collection;
import java.util.List;

import tasks.TaskSource;

final class StartInstallTask extends RemoteTask {
    final SplitInstallRemote remote;
    final Collection moduleNames;
    final Collection languages;
    final InstallProgress progress;
    final TaskSource completionSource;

    StartInstallTask(
            SplitInstallRemote splitInstallRemote, TaskSource taskSource, Collection moduleNames, Collection languages,
            InstallProgress progress, TaskSource completionSource) {
        super(taskSource);
        this.remote = splitInstallRemote;
        this.moduleNames = moduleNames;
        this.languages = languages;
        this.progress = progress;
        this.completionSource = completionSource;
    }

    @Override
    protected final void execute() {
        // Modules come first and languages are appended to the same list, so addAll needs
        // toModuleList to return a modifiable list.
        List list = SplitInstallRemote.toModuleList(moduleNames);
        list.addAll(SplitInstallRemote.toLanguageList(languages));
        try {
            // The stage is set before toOptions reads the progress, so the service sees stage 2
            // rather than the 1 set by the manager.
            progress.setStage(2);
            InstallService service = remote.serviceConnection.getService();
            service.startInstall(SplitInstallRemote.getClientName(remote), list, SplitInstallRemote.toOptions(progress), new StartInstallCallback(remote, completionSource));
        } catch (RemoteException e) {
            SplitInstallRemote.getLogger().error(e, "startInstall(%s,%s)", moduleNames, languages);
            // Wrapping the checked RemoteException in a RuntimeException lets it travel through
            // the task's failure path.
            completionSource.fail(new RuntimeException(e));
        }
    }
}
