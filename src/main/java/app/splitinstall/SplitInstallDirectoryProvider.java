/*
 * Turns the optional directory from the wrapped provider into a LocalTestingSetup through
 * fromDirectory. A null directory passes straight through as null, so no setup is built.
 */
package app.splitinstall;

import core.InstanceProvider;

import java.io.File;

import testing.LocalTestingSetup;

public final class SplitInstallDirectoryProvider implements InstanceProvider {

    private final InstanceProvider fileProvider;

    public SplitInstallDirectoryProvider(InstanceProvider foregroundProvider) {
        this.fileProvider = foregroundProvider;
    }

    @Override
    public final Object provide() {
        // The wrapped provider must return a File or null; any other type makes this cast throw.
        File file = (File) this.fileProvider.provide();
        if (file == null) {
            return null;
        }
        return LocalTestingSetup.fromDirectory(file);
    }
}
