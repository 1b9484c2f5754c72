package app.splitinstall;

import android.os.Bundle;

import core.InstallService;

import tasks.TaskSource;

/**
 * The service's answer to one call. Each subclass completes its task from the answer it waits
 * for; an error answer fails the task with the error code.
 */
abstract class InstallServiceCallback implements InstallService.Callback {
    final SplitInstallRemote remote;
    final TaskSource taskSource;

    InstallServiceCallback(SplitInstallRemote remote, TaskSource taskSource) {
        this.remote = remote;
        this.taskSource = taskSource;
    }

    @Override
    public void onStartInstallResult(int sessionId, Bundle result) {
        SplitInstallRemote.getLogger().info("onStartInstall(%d)", sessionId);
    }

    @Override
    public void onCancelResult(int sessionId, Bundle result) {
        SplitInstallRemote.getLogger().info("onCancelInstall(%d)", sessionId);
    }

    @Override
    public void onDeferredInstallResult(Bundle result) {
        SplitInstallRemote.getLogger().info("onDeferredInstall");
    }

    @Override
    public void onError(Bundle error) {
        int errorCode = error.getInt("error_code");
        SplitInstallRemote.getLogger().info("onError(%d)", errorCode);
        taskSource.fail(new SplitInstallException(errorCode));
    }
}
