/*
 * Holds the context passed in at construction and gives providers that context and the listener
 * registry looked up from it.
 */
package app.splitinstall;

import android.content.Context;

public final class AppContextModule {
    private final Context context;

    AppContextModule(Context context) {
        this.context = context;
    }

    final SplitInstallListenerRegistry getListenerRegistry() {
        return SplitInstallListenerRegistry.getInstance(this.context);
    }

    final Context getContext() {
        return this.context;
    }

}
