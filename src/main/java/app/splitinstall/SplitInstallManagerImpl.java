/*
 * Implements SplitInstallManager by deciding for each request whether any work is needed and
 * passing the rest to SplitInstallRemote. startInstall checks the requested languages against
 * installedState, then checks the requested modules against the installed and pending sets. A
 * request that is already satisfied completes at once and notifies listeners on the main thread;
 * otherwise its modules are recorded in pendingModules before the remote call. Cancel and deferred
 * uninstall go straight to the remote, and a confirmation dialog is launched only for a session
 * state that carries a resolution intent.
 */
package app.splitinstall;

import core.InstallProgress;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import intents.IntentSenderLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tasks.TaskResults;

final class SplitInstallManagerImpl implements SplitInstallManager {
    private final SplitInstallRemote remote; // Remote install service
    private final SplitInstallListenerRegistry listenerRegistry; // Registered listeners
    private final Handler handler; // Main-thread handler
    private final SplitInstallInstalledState installedState; // Installed modules and language splits
    private final SplitInstallPendingModules pendingModules; // Modules currently being installed

    SplitInstallManagerImpl(SplitInstallRemote splitInstallRemote, SplitInstallListenerRegistry listenerRegistry, SplitInstallInstalledState installedState, SplitInstallPendingModules pendingModules) {
        // The handler is bound to the main looper, so InstalledModulesNotifier runs on the main
        // thread whichever thread calls startInstall.
        this.handler = new Handler(Looper.getMainLooper());
        this.remote = splitInstallRemote;
        this.listenerRegistry = listenerRegistry;
        this.installedState = installedState;
        this.pendingModules = pendingModules;
    }

    /**
     * Static accessor for package classes that hold a manager but need its listener registry.
     */
    static SplitInstallListenerRegistry getListenerRegistry(SplitInstallManagerImpl splitInstallManagerImpl) {
        return splitInstallManagerImpl.listenerRegistry;
    }


    // Converts a list of locales to their language tags.
    private static List toLanguageTags(List list) {
        // Each element must be a Locale or the cast throws; for example, Locale("pt", "BR") yields
        // "pt-BR", and order is kept.
        List tags = new ArrayList(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            tags.add(((Locale) it.next()).toLanguageTag());
        }
        return tags;
    }

    static List getLanguageTags(List list) {
        return toLanguageTags(list);
    }


    @Override
    public final Task startInstall(SplitInstallRequest request) {
        // Stage 1 is set here, and StartInstallTask moves it to 2 just before the service call.
        InstallProgress progress = new InstallProgress();
        progress.setStage(1);

        // The language check runs only when languages are requested. A null installed-language set
        // skips it and falls through to the module check.
        if (!request.getLanguages().isEmpty()) {
            Set installedLanguages = this.installedState.getInstalledLanguages(); // Set of installed language codes
            if (installedLanguages != null) {
                HashSet requestedLanguages = new HashSet();
                Iterator it = request.getLanguages().iterator();
                while (it.hasNext()) {
                    // Only the language part counts, so en-GB and en-US both reduce to en, and a
                    // region difference alone never forces an install.
                    requestedLanguages.add(((Locale) it.next()).getLanguage());
                }
                // Example: with installed {en, fr} and requested {en, de}, de is missing, so the
                // modules are marked pending and the install goes remote without checking the
                // module sets.
                if (!installedLanguages.containsAll(requestedLanguages)) {
                    this.pendingModules.addModules(request.getModuleNames());
                    return remote.startInstall(request.getModuleNames(), toLanguageTags(request.getLanguages()), progress);
                }
            }
        }
        // The request counts as satisfied only when every requested module is installed and none
        // is still pending. An empty module list with no missing language passes both tests.
        if (this.installedState.getInstalledModules().containsAll(request.getModuleNames()) && Collections.disjoint(request.getModuleNames(), this.pendingModules.getModules())) {
            // Listeners hear about the installed modules later, on the main thread, rather than
            // inside this call.
            this.handler.post(new InstalledModulesNotifier(this, request));
            // The task completes with 0 instead of a session id from the service.
            return TaskResults.completed(0);
        }
        // Modules are marked pending before the remote call, so a repeat request that arrives
        // before the service answers is not treated as already installed.
        this.pendingModules.addModules(request.getModuleNames());
        return remote.startInstall(request.getModuleNames(), toLanguageTags(request.getLanguages()), progress);
    }


    @Override
    public final boolean startConfirmationDialogForResult(SplitInstallSessionState sessionState, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return launchConfirmationDialog(sessionState, new ActivityIntentSenderStarter(this, activity), requestCode);
    }

    @Override
    public final Set getInstalledModules() {
        return this.installedState.getInstalledModules();
    }

    @Override
    public final Task cancelInstall(int sessionId) {
        return this.remote.cancelInstall(sessionId);
    }

    @Override
    public final synchronized void registerListener(SplitInstallListener listener) {
        this.listenerRegistry.register(listener);
    }

    @Override
    public final Task deferredUninstall(List moduleNames) {
        return this.remote.deferredUninstall(moduleNames);
    }

    public final boolean launchConfirmationDialog(SplitInstallSessionState sessionState, IntentSenderLauncher starter, int requestCode) throws IntentSender.SendIntentException {
        // The dialog launches only when the status is 8 and a resolution intent exists; every
        // other state returns false without touching the starter.
        if (sessionState.getStatus() == 8 && sessionState.getResolutionIntent() != null) {
            // A null fill-in intent and zero flag values send the resolution intent's IntentSender
            // unchanged.
            starter.launch(sessionState.getResolutionIntent().getIntentSender(), requestCode, null, 0, 0, 0, null);
            return true;
        }
        return false;
    }
}
