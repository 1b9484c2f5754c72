/*
 * Turns each install, cancel or deferred call into a task object posted to the connection's
 * executor, and returns the task of a new TaskSource straight away. The posted task talks to the
 * lazily created service and completes or fails that source when an InstallServiceCallback
 * receives the answer. The static helpers build the option and list bundles those tasks send.
 */
package app.splitinstall;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.splitinstall.SplitInstallService;

import com.google.android.gms.tasks.Task;

import core.InstallProgress;
import core.InstallService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import tasks.TaskSource;

import testing.LocalTestingSetup;

/**
 * The app's side of the store's split install service: each call becomes a RemoteTask run on the
 * connection's executor, and its task completes when the service answers.
 */
final class SplitInstallRemote {
    private static final Logger LOGGER = new Logger("SplitInstallService");

    final InstallServiceConnection serviceConnection;
    private final String packageName;

    SplitInstallRemote(Context context, LocalTestingSetup localTestingSetup, Executor executor) {
        // Sent to the service as the client name through getClientName.
        this.packageName = context.getPackageName();
        this.serviceConnection = new InstallServiceConnection(context, localTestingSetup, executor);
    }

    static Logger getLogger() {
        return LOGGER;
    }

    static String getClientName(SplitInstallRemote remote) {
        return remote.packageName;
    }

    static Bundle defaultOptions() {
        return new Bundle();
    }

    /**
     * A bundle holding only request_stage taken from the progress.
     */
    static Bundle toOptions(InstallProgress progress) {
        Bundle options = defaultOptions();
        options.putInt("request_stage", progress.getStage());
        return options;
    }

    /**
     * ["a", "b"] becomes two bundles, {module_name: "a"} and {module_name: "b"}; languages use the
     * key "language".
     */
    static List toModuleList(Collection moduleNames) {
        return toBundles("module_name", moduleNames);
    }

    static List toLanguageList(Collection languages) {
        return toBundles("language", languages);
    }

    private static List toBundles(String key, Collection values) {
        List bundles = new ArrayList(values.size());
        for (Object value : values) {
            Bundle bundle = new Bundle();
            bundle.putString(key, (String) value);
            bundles.add(bundle);
        }
        return bundles;
    }

    Task startInstall(List moduleNames, List languages, InstallProgress progress) {
        TaskSource source = new TaskSource();
        // The same source serves as the task's callback target and as the source it completes; the
        // returned task is still pending, since the executor runs the call only later.
        serviceConnection.run(new StartInstallTask(this, source, moduleNames, languages, progress, source));
        return source.getTask();
    }

    Task cancelInstall(int sessionId) {
        TaskSource source = new TaskSource();
        serviceConnection.run(new CancelInstallTask(this, source, sessionId, source));
        return source.getTask();
    }

    Task deferredUninstall(List moduleNames) {
        TaskSource source = new TaskSource();
        serviceConnection.run(new DeferredInstallTask(this, source, moduleNames, source));
        return source.getTask();
    }

    /**
     * Binds the store's service on first use. With a local testing setup the service serves the
     * module APKs from its directory.
     */
    static final class InstallServiceConnection {
        private final Context context;
        private final LocalTestingSetup localTestingSetup;
        private final Executor executor;
        private InstallService service;

        InstallServiceConnection(Context context, LocalTestingSetup localTestingSetup, Executor executor) {
            this.context = context;
            this.localTestingSetup = localTestingSetup;
            this.executor = executor;
        }

        /**
         * Created on first use under the lock, so concurrent first calls share one service;
         * without a local testing setup the directory passed is null.
         */
        synchronized InstallService getService() {
            if (service == null) {
                service = new SplitInstallService(context, localTestingSetup == null ? null : localTestingSetup.getDirectory());
            }
            return service;
        }

        void run(Runnable remoteTask) {
            // With SplitInstallExecutor this is a post to the main looper, so service calls run in
            // posting order.
            executor.execute(remoteTask);
        }
    }

    static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        void info(String format, Object... args) {
            // Locale.US keeps %d output in ASCII digits whatever the device language.
            Log.i(tag, String.format(Locale.US, format, args));
        }

        void error(Throwable t, String format, Object... args) {
            Log.e(tag, String.format(Locale.US, format, args), t);
        }
    }
}
