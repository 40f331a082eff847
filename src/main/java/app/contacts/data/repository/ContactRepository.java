/*
 * Answers a puid lookup with a LiveData that gets exactly one value. A single background thread
 * checks the local database first. On a miss it asks ContactLoader, which fetches from the server,
 * stores the result and calls back on the main thread.
 */
package app.contacts.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.contacts.data.dao.ContactsDao;
import app.core.social.data.remote.ContactLoader;

/**
 * A person's info by puid: from the local contacts database, else from the server.
 */
public class ContactRepository {
    /**
     * One worker serializes lookups, so this class's database reads never run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static ContactRepository instance;

    private final Context context;

    private ContactRepository(Context context) {
        this.context = context;
    }

    /**
     * The one ContactRepository of the application.
     */
    public static synchronized ContactRepository getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ContactRepository(app);
        }
        return instance;
    }

    /**
     * Gets one value: the person, or null when neither the database nor the server knows the puid.
     */
    public LiveData<ContactPersonInfo> getPersonInfo(final String puid) {
        final MutableLiveData<ContactPersonInfo> person = new MutableLiveData<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContactPersonInfo stored = ContactsDao.getInstance(context).findByPuid(puid);
                if (stored != null) {
                    // postValue is used because this runs on the executor thread; returning here
                    // skips the network.
                    person.postValue(stored);
                    return;
                }
                ContactLoader.getInstance(context).loadContact(puid, new ContactLoader.LoadCallback() {
                    @Override
                    public void onLoadSuccess(ContactPersonInfo contactPersonInfo) {
                        // setValue is valid here because ContactLoader delivers its callbacks on
                        // the main thread.
                        person.setValue(contactPersonInfo);
                    }

                    @Override
                    public void onLoadFailed() {
                        // A null value tells observers the lookup finished with no person, which
                        // differs from no value yet.
                        person.setValue(null);
                    }
                });
            }
        });
        return person;
    }
}
