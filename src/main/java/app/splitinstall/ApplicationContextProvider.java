/*
 * Supplies the context held by an AppContextModule to the InstanceProvider graph and refuses a
 * null context through NullChecks.
 */
package app.splitinstall;

import android.content.Context;

import core.InstanceProvider;
import core.NullChecks;

public final class ApplicationContextProvider implements InstanceProvider {
    private final AppContextModule contextModule; // Application context

    public ApplicationContextProvider(AppContextModule contextModule) {
        this.contextModule = contextModule;
    }

    @Override
    public final Object provide() {
        // Returns the same context as getContext, typed as Object for generic provider callers.
        return getContext();
    }

    public final Context getContext() {
        Context context = contextModule.getContext();
        NullChecks.checkNotNull(context);
        return context;
    }
}
