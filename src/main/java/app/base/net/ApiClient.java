/*
 * Builds Retrofit services over one shared OkHttpClient. A chained ApiClient carries a base URL
 * and an optional ResponseParser. create assembles a fresh Retrofit on each call, adding the
 * LiveData call adapter and then, in order, the parser, plain-string and Gson converters. The
 * shared client's interceptor reads the server property on every request, so changing it takes
 * effect without rebuilding anything.
 */
package app.base.net;

import android.arch.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.main.base.data.Resource;
import lib.study.util.net.converter.ResponseParser;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's HTTP client: builds the Retrofit services of the server APIs for a base URL. A service method
 * may return a retrofit2 {@code Call} or a {@code LiveData<Resource<T>>}.
 * <p>
 * The system property {@value #SERVER_PROPERTY}, when set (e.g. {@code http://127.0.0.1:8080}), sends every
 * request to that server instead of the host the code names; the path and query stay.
 */
public class ApiClient {
    public static final String SERVER_PROPERTY = "app.server.url";

    private static OkHttpClient httpClient;

    private String baseUrl;
    private ResponseParser<?> responseParser;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static ApiClient of(String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public static ApiClient forBaseUrl(String baseUrl) {
        return of(baseUrl);
    }

    /**
     * Leaves the base URL null, so baseUrl must be set before create; Retrofit's builder rejects a
     * null base URL.
     */
    public static ApiClient defaultClient() {
        return of(null);
    }

    public ApiClient baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public ApiClient responseParser(ResponseParser<?> responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public <S> S create(Class<S> service) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient())
                .addCallAdapterFactory(new AdapterFactory());
        // Retrofit tries converter factories in the order added, and this one claims every type,
        // so a parser, when set, takes every response body before the scalars and Gson converters
        // are consulted.
        if (responseParser != null) {
            builder.addConverterFactory(new ParserFactory(responseParser));
        }
        // Scalars comes before Gson so that String and primitive bodies are read as plain text
        // rather than parsed as JSON.
        return builder.addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /**
     * The one HTTP client of the app, which sends each request to the server that {@value #SERVER_PROPERTY} names.
     */
    public static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String server = System.getProperty(SERVER_PROPERTY);
                // Only scheme, host and port are swapped. For example, an https request on the
                // default port, with the property naming http on port 8080, leaves with http, the
                // property's host and port 8080, and the same path and query.
                if (server != null && !server.isEmpty()) {
                    // HttpUrl.get throws IllegalArgumentException on a value it cannot parse, so
                    // the property must hold a full URL with a scheme.
                    HttpUrl target = HttpUrl.get(server);
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return httpClient;
    }

    private static class ParserFactory extends Converter.Factory {
        private final ResponseParser<?> parser;

        ParserFactory(ResponseParser<?> parser) {
            this.parser = parser;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return parser::parse;
        }
    }

    private static class AdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            Class<?> raw = getRawType(returnType);
            if (raw == LiveData.class) {
                // Unwraps two levels: LiveData<Resource<T>> yields Resource<T>, then T, which is
                // the type the converters must produce. The service method must declare both type
                // arguments; a raw type makes these casts throw ClassCastException.
                Type resource = getParameterUpperBound(0, (ParameterizedType) returnType);
                Type body = getParameterUpperBound(0, (ParameterizedType) resource);
                return new CallAdapter<Object, LiveData<Resource<Object>>>() {
                    @Override
                    public Type responseType() {
                        return body;
                    }

                    @Override
                    public LiveData<Resource<Object>> adapt(Call<Object> call) {
                        return new CallLiveData<>(call);
                    }
                };
            }
            return null;
        }
    }

    /**
     * Sends its call once it is first observed, from any thread: loading, then success with the body, or an
     * error, each delivered on the main thread.
     */
    private static class CallLiveData<T> extends LiveData<Resource<T>> {
        private final Call<T> call;
        private final AtomicBoolean started = new AtomicBoolean();

        CallLiveData(Call<T> call) {
            this.call = call;
        }

        @Override
        protected void onActive() {
            // compareAndSet lets only the first activation send the call. Later activations, such
            // as a new observer after all others left, keep the posted result and do not resend,
            // since a Call can run once.
            if (!started.compareAndSet(false, true)) {
                return;
            }
            // The raw call is not wrapped by Retrofit's default adapter, so its callbacks arrive
            // off the main thread; postValue hands each value to the main thread.
            postValue(Resource.loading());
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    if (response.isSuccessful()) {
                        postValue(Resource.success(response.body()));
                    } else {
                        // An error status becomes an error Resource with text such as "404 Not
                        // Found"; the error body is not read.
                        postValue(Resource.error(response.code() + " " + response.message()));
                    }
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than passing null.
                    postValue(Resource.error(String.valueOf(t.getMessage())));
                }
            });
        }
    }
}
