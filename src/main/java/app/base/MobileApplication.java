/*
 * On create, it publishes itself through AppContext and then registers ActivityStack, so both are
 * in place before any activity's lifecycle callbacks arrive.
 */
package app.base;

import android.app.Application;

import app.base.activity.ActivityStack;

/**
 * The app's Application: makes itself the {@link AppContext} and lets {@link ActivityStack} follow every
 * activity from the start.
 */
public class MobileApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        ActivityStack.getInstance().register(this);
    }
}
