package testing;

import java.io.File;

/**
 * Local testing: module APKs are served from this directory (the local_testing_dir meta-data)
 * instead of the store's servers.
 */
public final class LocalTestingSetup {
    private final File directory;

    private LocalTestingSetup(File directory) {
        this.directory = directory;
    }

    public static LocalTestingSetup fromDirectory(File directory) {
        return new LocalTestingSetup(directory);
    }

    public File getDirectory() {
        return directory;
    }
}
