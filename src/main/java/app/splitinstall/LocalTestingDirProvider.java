/*
 * Resolves an optional local-testing directory from the app's manifest meta-data. If the key
 * local_testing_dir holds a string, the result is that relative path under the app's external
 * files directory; otherwise the result is null. No exception escapes for a missing package or
 * missing meta-data.
 */
package app.splitinstall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import core.InstanceProvider;

import java.io.File;

public final class LocalTestingDirProvider implements InstanceProvider {
    private final InstanceProvider contextProvider; // Application context

    public LocalTestingDirProvider(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object provide() {
        // The cast requires the given provider to be an ApplicationContextProvider; any other
        // InstanceProvider throws ClassCastException here.
        Context context = ((ApplicationContextProvider) this.contextProvider).getContext();
        Bundle bundle;
        try {
            bundle = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app without any meta-data gets a null Bundle, which is treated the same as a
            // missing key.
            if (bundle == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package name fails, the method also returns null
            // instead of throwing.
            return null;
        }
        String relativePath;
        if ((relativePath = bundle.getString("local_testing_dir")) != null) {
            // For example, a value of "tests" gives <external files dir>/tests. When
            // getExternalFilesDir returns null, the File constructor treats the relative path
            // alone as the path.
            return new File(context.getExternalFilesDir(null), relativePath);
        }
        return null;
    }
}
