/*
 * Fires a GET of an absolute URL on the shared OkHttpClient, so the server property applies to it
 * too. The JSON reply is parsed into TData<String> with the shared Gson, and the result arrives
 * through a fresh MutableLiveData.
 */
package app.common.request;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import app.base.json.GsonProvider;
import app.base.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One-shot GETs of a full URL (e.g. the report URLs a meeting names).
 */
public class HttpRequest {

    /**
     * Sends a GET of {@code url} at once, through the app's HTTP client; the LiveData gets the server's reply,
     * or null when there is none (no connection, an error status, a body that is not a reply).
     */
    public static LiveData<TData<String>> get(String url) {
        MutableLiveData<TData<String>> reply = new MutableLiveData<>();
        ApiClient.httpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure and every other miss post null, so observers see a single value
                // either way and must treat null as no reply.
                reply.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The TypeToken keeps the generic argument, which a plain class literal would
                    // lose at run time.
                    reply.postValue(response.isSuccessful() ? GsonProvider.getGson().<TData<String>>fromJson(
                            response.body().string(), new TypeToken<TData<String>>() {
                            }.getType()) : null);
                } catch (RuntimeException e) {
                    reply.postValue(null);
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // throws.
                    response.close();
                }
            }
        });
        return reply;
    }
}
