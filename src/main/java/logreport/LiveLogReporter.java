package logreport;

import android.content.Context;

import app.base.net.ApiClient;
import app.common.log.LogManager;
import live.api.LiveApi;
import p.b_2;
import p.d_2;
import p.l_2;

/**
 * Sends the live logs (push succeeded, stopped, failed) to the log server, one report a call.
 */
public class LiveLogReporter {
    private static final String BASE_URL = "https://live.example/";
    private static final LiveLogReporter INSTANCE = new LiveLogReporter();

    public static LiveLogReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the report in the background; a failure is only logged.
     */
    public void report(Context context, String json) {
        ApiClient.create(BASE_URL).a(LiveApi.class).reportLog(json).a(new d_2<String>() {
            @Override
            public void a(b_2<String> call, Throwable t) {
                LogManager.getInstance().e("live_tag", "live log not sent: " + t);
            }

            @Override
            public void a(b_2<String> call, l_2<String> response) {
                if (!response.e()) {
                    LogManager.getInstance().e("live_tag", "live log refused: " + response.a());
                }
            }
        });
    }
}
