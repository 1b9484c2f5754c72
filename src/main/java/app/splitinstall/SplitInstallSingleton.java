/*
 * Holds one shared instance in INSTANCE, and the private constructor prevents any other instance
 * from being created.
 */
package app.splitinstall;

public final class SplitInstallSingleton {
    public static final SplitInstallSingleton INSTANCE = new SplitInstallSingleton();

    private SplitInstallSingleton() {}
}
