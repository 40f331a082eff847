/*
 * Fetches a person on a cached thread pool and parses the JSON envelope. Any person found is
 * stored in ContactsDao before the outcome is posted to the main thread through a Handler. Because
 * the save happens first, a caller that queries the database again after a success finds the row.
 */
package app.core.social.data.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.log.LogManager;
import app.base.net.ApiClient;
import app.contacts.data.dao.ContactsDao;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads a person from the server ({@value #BASE_URL}{@code api/contacts/person?puid=…}, answering
 * {@code {"result":1,"data":{person}}}) and keeps the person in the local contacts database.
 * The callback runs on the main thread.
 */
public class ContactLoader {
    public static final String BASE_URL = "https://contacts.example/";
    private static final String TAG = "ContactLoader";
    /**
     * A cached pool starts threads as needed, so concurrent loads run in parallel rather than
     * queuing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static ContactLoader instance;

    private final Context context;
    /**
     * Bound to the main looper, so every callback runs there whichever pool thread finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface LoadCallback {
        void onLoadSuccess(ContactPersonInfo contactPersonInfo);

        void onLoadFailed();
    }

    /**
     * Declared as Call<String> so the raw body text reaches fetch and is parsed with org.json
     * rather than mapped by Gson.
     */
    interface ContactService {
        @GET("api/contacts/person")
        Call<String> getPerson(@Query("puid") String puid);
    }

    private ContactLoader(Context context) {
        this.context = context;
    }

    /**
     * The one ContactLoader of the application.
     */
    public static synchronized ContactLoader getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ContactLoader(app);
        }
        return instance;
    }

    /**
     * onLoadFailed when the call fails, the answer's result is not 1 or it holds no person.
     */
    public void loadContact(final String puid, final LoadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ContactPersonInfo person = fetch(puid);
                if (person != null) {
                    ContactsDao.getInstance(context).save(person);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (person != null) {
                            callback.onLoadSuccess(person);
                        } else {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    private ContactPersonInfo fetch(String puid) {
        try {
            // execute blocks this pool thread until the response arrives, which is why fetch only
            // runs inside the executor. A new Retrofit and service are built on each load, over
            // the shared HTTP client.
            Response<String> response = ApiClient.of(BASE_URL).create(ContactService.class).getPerson(puid).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject answer = new JSONObject(response.body());
            JSONObject data = answer.optJSONObject("data");
            // optInt yields 0 for a missing or non-numeric result, so an envelope without one also
            // counts as failure. For example, a result of 0 with data present, and data with no
            // result, both return null.
            if (answer.optInt("result") != 1 || data == null) {
                return null;
            }
            return new Gson().fromJson(data.toString(), ContactPersonInfo.class);
        } catch (Exception e) {
            LogManager.getInstance().e(TAG, "loadContact " + puid + ": " + e);
            return null;
        }
    }
}
