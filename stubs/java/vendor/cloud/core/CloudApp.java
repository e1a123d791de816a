// Stand-in for the cloud SDK (not to be had here), written from the call that
// com.quanonia.social.NotificationsUtils.InitFirebase makes. Only what that call and a test need.
package vendor.cloud.core;

import android.content.Context;

/** A plain app object: the default instance, bound to an application context. */
public class CloudApp {
    private static CloudApp sDefault;

    private final Context applicationContext;

    private CloudApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app for the context's application, or returns the existing default when
     * it was already made for that same application context.
     */
    public static synchronized CloudApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext();
        if (sDefault == null || sDefault.applicationContext != appContext) {
            sDefault = new CloudApp(appContext);
        }
        return sDefault;
    }

    /** The default app, or null when initializeApp was never called. */
    public static synchronized CloudApp getInstance() {
        return sDefault;
    }

    /** The application context this app was initialised with. */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
