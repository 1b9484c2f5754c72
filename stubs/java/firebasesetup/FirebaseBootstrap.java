/*
 * Stand-in for the Firebase app set-up (firebasesetup.FirebaseBootstrap, FirebaseApp's
 * initializeApp): remembers the application context; Firebase services need it first.
 */
package firebasesetup;

import android.content.Context;

public class FirebaseBootstrap {

    private static volatile Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The initialised app's context; throws as FirebaseApp.getInstance() does before initialize. */
    public static Context requireApp() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return context;
    }
}
