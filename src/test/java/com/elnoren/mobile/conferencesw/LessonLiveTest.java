/*
 * Exercises the lesson's live broadcast. The teacher starts a live, pushes it over RTMP and links
 * in a second host who asked through the live's messaging channel. The test then ends the live and
 * starts it again. Another test checks that the pushed layout swaps the member's camera for their
 * screen share. The shared callback appends "ok" or the error code to results, and the tests wait
 * on the size or the contents of that list.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.MessageCallback;
import app.lesson.member.UserStatusManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtm.RtmChannel;

@RunWith(RobolectricTestRunner.class)
public class LessonLiveTest {
    private static final String PUSH = "rtmp://push.example/live/lesson-1001";
    private static final String LIVE_CHANNEL = "live-301";
    private LessonHarness lesson;
    private LessonOnlineManager manager;
    /** What the callbacks were told: "ok" or the error code. */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * One callback serves every call in a test, so results grows by one entry per completed call,
     * in the order they complete.
     */
    private final MessageCallback callback = new MessageCallback() {
        @Override
        public void onSuccess(Object result) {
            results.add("ok");
        }

        @Override
        public void onError(int code, String msg) {
            results.add(String.valueOf(code));
        }
    };

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    /** puid goes live with the lesson and pushes it; the live's own id comes from the live's screen. */
    private void goLive(String puid) {
        lesson.open(puid, LessonHarness.AGORA);
        manager = lesson.manager();
        manager.startLive(LessonHarness.UUID, "1", LIVE_CHANNEL, puid, "live-token", null);
        // "live-7" is the id that stopLive later reports as ended to the server.
        manager.liveId = "live-7";
        manager.liveStarted = true;
        manager.startRtmpStreamWithTranscoding(PUSH, callback);
        assertTrue(lesson.until(() -> results.contains("ok")));
    }

    /**
     * Reads the transcoding users in their layout order, so a test sees whose video the push
     * carries.
     */
    private List<Integer> layout() {
        List<Integer> uids = new ArrayList<>();
        for (LiveTranscoding.TranscodingUser user : manager.liveController.transcoding.getUsers()) {
            uids.add(user.uid);
        }
        return uids;
    }

    @Test
    public void aLiveTakesALinkedHostAndEndsOnTheServer() throws Exception {
        goLive(TEACHER);
        assertEquals(Arrays.asList(20001), layout());
        LessonHarness.Member host = lesson.signIn("20004");
        RtmChannel live = host.join(LIVE_CHANNEL);

        // The link request adds the asking host as a pending contact, and the state label shows
        // its puid.
        host.send(live, "{\"linkLiveHost\":{\"puid\":\"20004\"}}");
        assertTrue(lesson.until(() -> manager.getContactList().size() == 1));
        ContactPersonInfo person = manager.getContactList().get(0);
        assertEquals("Chen Jie", person.getShowName());
        assertEquals("20004", lesson.text(R.id.tv_lesson_state));

        manager.agreeLinkLiveHost(person, callback);
        // Two results means goLive's "ok" plus the answer to agreeLinkLiveHost.
        assertTrue(lesson.until(() -> results.size() == 2));
        assertTrue(host.got("channel {\"agreelinkLiveHost\":{\"name\":\"Chen Jie\",\"puid\":\"20004\"}}"));
        // The host joins the lesson's channel with its own engine, using the live-broadcasting
        // profile and the broadcaster role, under uid 20004.
        host.rtc = RtcEngine.create(lesson.app, lesson.appId, new IRtcEngineEventHandler() {
        });
        host.rtc.setChannelProfile(1);
        host.rtc.setClientRole(1);
        host.rtc.joinChannel(null, lesson.channel, "", 20004);
        // The contact's status becomes 2 only once the host's media joins the channel.
        assertTrue(lesson.until(() -> person.getStatus() == 2));
        manager.endLinkLive(person, callback);
        assertTrue(lesson.until(() -> host.got("peer {\"endLinkLive\":{\"name\":\"Chen Jie\"}}")));
        host.rtc.leaveChannel();
        assertTrue(lesson.until(() -> manager.getContactList().isEmpty()));

        manager.stopLive(PUSH);
        assertTrue(lesson.until(() -> "20001".equals(lesson.server.endedLives.get("live-7"))));
        assertTrue(host.got("onMemberLeft"));
        assertEquals(0, layout().size());
        // A second stopLive must not end the live again. until simply times out here, and exactly
        // one /live/end request is left.
        manager.stopLive(PUSH);
        lesson.until(() -> lesson.server.received("/live/end").size() > 1);
        assertEquals(1, lesson.server.received("/live/end").size());

        // After a stop, startLive accepts link requests on the same channel again.
        manager.startLive(LessonHarness.UUID, "1", LIVE_CHANNEL, TEACHER, "live-token", null);
        host.send(live, "{\"linkLiveHost\":{\"puid\":\"20004\"}}");
        assertTrue(lesson.until(() -> manager.getContactList().size() == 1));
    }

    @Test
    public void myShareTakesMyCamerasPlaceInTheLiveLayout() throws Exception {
        lesson.member(TEACHER);
        goLive("20002");
        assertEquals(Arrays.asList(20002), layout());

        // Attaching the screen makes the member's share the active user, and the layout then
        // carries the share uid 1000020002 in place of the camera uid 20002.
        manager.attachActivity(lesson.screen);
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getActiveUser() != null));
        assertEquals(Arrays.asList(1000020002), layout());
    }
}
