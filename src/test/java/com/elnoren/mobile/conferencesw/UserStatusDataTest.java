package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Observer;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserStatusDataTest {

    @Test
    public void flagsChangeOneByOneAndEachChangeIsTimedAndPosted() throws Exception {
        UserStatusData data = new UserStatusData(12, new FrameLayout(RuntimeEnvironment.getApplication()));
        final List<UserStatusData> posted = new ArrayList<>();
        data.getLiveDataStatus().observeForever(new Observer<UserStatusData>() {
            @Override
            public void onChanged(UserStatusData value) {
                posted.add(value);
            }
        });
        long joined = data.getJoinTime();
        assertEquals("12", data.getPuid());
        assertEquals(joined, data.getStatusChangeTime(2, true));

        Thread.sleep(5);
        assertTrue(data.appendStatus(1));
        assertTrue(data.appendStatus(2));
        assertFalse(data.appendStatus(2));
        Thread.sleep(5);
        assertTrue(data.removeStatus(1));
        assertFalse(data.removeStatus(1));
        assertFalse(data.containStatus(1));
        assertTrue(data.containStatus(2));

        long stopped = data.getVideoStopTime();
        assertTrue(stopped > joined);
        assertEquals(stopped, data.getStatusChangeTime(1, true));
        assertTrue(data.getStatusChangeTime(1, false) > stopped);
        assertEquals(joined, data.getStatusChangeTime(2, false));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(data), posted);
        posted.clear();
        data.removeStatus(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a change that changes nothing is not posted", posted.isEmpty());
    }

    @Test
    public void entriesOfOneUidAreEqual() {
        UserStatusData known = new UserStatusData();
        known.setUid(7);
        List<UserStatusData> statuses = new ArrayList<>(Collections.singletonList(known));
        UserStatusData again = new UserStatusData();
        again.mUid = 7;
        assertTrue(statuses.contains(again));
        again.mUid = 8;
        assertFalse(statuses.contains(again));
        assertSame(known, statuses.get(0));
    }
}
