/*
 * Base class for per-engine settings, holding the three fields that subclasses build on.
 */
package app.common.config;

import android.app.Application;

/**
 * Settings of one conference engine (such as AgoraConfig): the application, the engine's app id and
 * whom to tell when the settings change. The constructor keeps them and runs init().
 */
public abstract class BaseEngineConfig {

    public interface OnChangeListener {
        void onChanged(BaseEngineConfig config);
    }

    protected final Application context;
    protected final String appId;
    protected final OnChangeListener onChangeListener;

    public BaseEngineConfig(Application context, String appId, OnChangeListener onChangeListener) {
        this.context = context;
        this.appId = appId;
        this.onChangeListener = onChangeListener;
        // init runs from the base constructor, before the subclass's own field initializers and
        // constructor body, so an override sees only these three fields set.
        init();
    }

    /** The engine's own setup. */
    public abstract void init();
}
