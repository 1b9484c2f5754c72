package app.splitinstall;

import android.content.Context;

public abstract class SplitInstallManagerFactory {
    // Returns the SplitInstallManager for the given context.
    public static SplitInstallManager create(Context context) {
        // The manager is resolved through the SplitInstallComponent for this context.
        return SplitInstallComponent.get(context).splitInstallManager();
    }
}
