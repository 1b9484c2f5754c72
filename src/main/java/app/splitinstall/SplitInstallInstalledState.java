/*
 * Answers which feature modules and language splits the app has, merging the package's split APK
 * names with a module set kept in private preferences. As a session listener it adds the modules
 * of every INSTALLED (status 5) update to that set, so installs reported by the store count even
 * before the package's split list shows them.
 */
package app.splitinstall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Installed modules: the package's split APKs plus the modules the store reported installed in
 * this app (kept in the app's preferences). Language splits are the "config.<language>" splits.
 */
final class SplitInstallInstalledState implements SplitInstallListener {
    private static final String PREFS = "splitinstall_installed";
    private static final String KEY_MODULES = "modules";

    private final Context context;

    SplitInstallInstalledState(Context context) {
        this.context = context;
    }

    /**
     * Null means the package could not be found; a package with no splits gives an empty array, so
     * callers can tell the two apart.
     */
    private String[] splitNames() {
        try {
            String[] names = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).splitNames;
            return names == null ? new String[0] : names;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    synchronized Set getInstalledModules() {
        // Copies the stored set, since a set returned by getStringSet must not be changed in
        // place.
        Set modules = new HashSet(prefs().getStringSet(KEY_MODULES, new HashSet()));
        String[] names = splitNames();
        if (names != null) {
            for (String name : names) {
                // "config." splits are configuration or language splits, never modules; without
                // readable splits only the stored modules are returned.
                if (!name.startsWith("config.")) {
                    modules.add(name);
                }
            }
        }
        return modules;
    }

    /**
     * Null when the package's splits cannot be read.
     */
    Set getInstalledLanguages() {
        String[] names = splitNames();
        if (names == null) {
            return null;
        }
        Set languages = new HashSet();
        for (String name : names) {
            // 7 is the length of "config."; "config.fr" gives "fr", while density or ABI splits
            // such as "config.xxhdpi" fail the 2–3 lowercase-letter test.
            if (name.startsWith("config.") && name.substring(7).matches("[a-z]{2,3}")) {
                languages.add(name.substring(7));
            }
        }
        return languages;
    }

    /**
     * Records the modules of a session that reached INSTALLED.
     */
    @Override
    public synchronized void onStateUpdate(Object stateObject) {
        SplitInstallSessionState state = (SplitInstallSessionState) stateObject;
        List moduleNames = state.getModuleNamesNullable();
        if (state.getStatus() == 5 && moduleNames != null) {
            // Copied before adding for the same reason as in getInstalledModules; apply writes in
            // the background.
            Set modules = new HashSet(prefs().getStringSet(KEY_MODULES, new HashSet()));
            modules.addAll(moduleNames);
            prefs().edit().putStringSet(KEY_MODULES, modules).apply();
        }
    }
}
