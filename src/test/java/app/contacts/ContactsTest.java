package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.base.net.ApiClient;
import app.contacts.data.dao.ContactsDao;
import app.contacts.data.repository.ContactRepository;
import app.contacts.ui.PersonInfoActivity;
import app.contacts.ui.PersonInfoIntents;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiClient.SERVER_PROPERTY);
        server.stop();
    }

    private static ContactPersonInfo person(String json) {
        return new Gson().fromJson(json, ContactPersonInfo.class);
    }

    /** Waits, running the main looper, until the live data has given its one value. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        final List<T> values = new ArrayList<>();
        final boolean[] done = {false};
        data.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                values.add(value);
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no value", done[0]);
        return values.get(0);
    }

    @Test
    public void theDaoFindsAStoredPersonUnderEachNameAndReplacesByPuid() {
        ContactsDao dao = ContactsDao.getInstance(context);
        dao.save(person("{\"puid\":\"5\",\"name\":\"Old\"}"));
        dao.save(person("{\"puid\":\"5\",\"name\":\"Eve\",\"pic\":\"p.png\"}"));
        assertEquals("Eve", dao.findByPuid("5").getName());
        assertEquals("p.png", dao.getByPuid("5").getPic());
        assertEquals("Eve", dao.getContact("5").getShowName());
        assertNull(dao.findByPuid("6"));
        // A value that looks like SQL is only a value.
        assertNull(dao.findByPuid("5' OR '1'='1"));
    }

    @Test
    public void personInfoComesFromTheDatabaseElseFromTheServerElseNull() throws Exception {
        ContactsDao.getInstance(context).save(person("{\"puid\":\"1\",\"name\":\"Ann\"}"));
        server.contacts.put("2", "{\"puid\":\"2\",\"uname\":\"bob7\"}");
        ContactRepository repository = ContactRepository.getInstance(context);

        assertEquals("Ann", await(repository.getPersonInfo("1")).getName());
        assertTrue(server.received("/api/contacts/person").isEmpty());

        ContactPersonInfo loaded = await(repository.getPersonInfo("2"));
        assertEquals("bob7", loaded.getShowName());
        assertEquals("2", server.received("/api/contacts/person").get(0).get("puid"));
        // The loaded person is kept, so the next lookup needs no server.
        assertEquals("bob7", ContactsDao.getInstance(context).findByPuid("2").getUname());

        assertNull(await(repository.getPersonInfo("3")));
    }

    @Test
    public void thePersonScreenShowsTheNameAndThePuid() throws Exception {
        server.contacts.put("42", "{\"puid\":\"42\",\"name\":\"Dora\"}");
        PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class,
                PersonInfoIntents.create(context, "42")).setup().get();
        TextView name = activity.findViewById(R.id.tv_person_name);
        for (int i = 0; i < 500 && !"Dora".contentEquals(name.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Dora", name.getText().toString());
        assertEquals(activity.getString(R.string.person_info_puid, "42"),
                ((TextView) activity.findViewById(R.id.tv_person_puid)).getText().toString());
    }
}
