/*
 * Engine configuration marked by the type string "agora". The constructor passes the context, app
 * id and change listener to BaseEngineConfig, and init does nothing.
 */
package app.lesson.member;

import android.app.Application;
import android.support.annotation.NonNull;

import app.common.config.BaseEngineConfig;

public class AgoraConfig extends BaseEngineConfig {
    public static final String TYPE_AGORA = "agora";

    public AgoraConfig(@NonNull Application context, @NonNull String appId, @NonNull OnChangeListener onChangeListener) {
        super(context, appId, onChangeListener);
    }

    @Override
    public void init() {

    }
}
