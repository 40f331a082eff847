/*
 * Holds the Application in a static field so code without a context can reach it. init must run
 * first; before that, get and getContext return null and getString throws NullPointerException.
 */
package app.base;

import android.app.Application;
import android.content.Context;

/**
 * The application, for code that has no context of its own. {@link MobileApplication} sets it when the app
 * starts.
 */
public class AppContext {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }
}
