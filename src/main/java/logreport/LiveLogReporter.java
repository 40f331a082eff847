/*
 * A fire-and-forget sender. Each report builds a LiveApi on its fixed base URL through ApiClient
 * and enqueues one reportLog call. The callback only writes errors to LogManager under live_tag;
 * it never retries and never tells the caller.
 */
package logreport;

import android.content.Context;

import app.base.net.ApiClient;
import app.common.log.LogManager;
import live.api.LiveApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        // enqueue returns at once and the callbacks run later, so report never blocks the caller.
        ApiClient.forBaseUrl(BASE_URL).create(LiveApi.class).reportLog(json).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogManager.getInstance().e("live_tag", "live log not sent: " + t);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only transport failures and non-2xx replies are logged; a 2xx reply counts as
                // sent whatever its body says.
                if (!response.isSuccessful()) {
                    LogManager.getInstance().e("live_tag", "live log refused: " + response.body());
                }
            }
        });
    }
}
