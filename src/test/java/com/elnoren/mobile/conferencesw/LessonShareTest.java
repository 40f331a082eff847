/*
 * Checks screen sharing through the lesson manager: a member shares on a virtual uid that prefixes
 * its own, as 20001 shares as 1000020001, which the server records as sharer and other engines in
 * the channel see join. Each test opens the screen, shares through share and reads the result from
 * the server's sharer and share reports, the UserStatusManager active user and the uids other
 * engines see. A share is refused while another member shares or when the meeting settings forbid
 * members sharing.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static com.elnoren.mobile.conferencesw.LessonHarness.UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.lesson.member.CourseOnlineConfig;
import app.lesson.member.UserStatusManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Screen share: shared on the virtual uid, reported to the server each interval, checked for conflicts. */
@RunWith(RobolectricTestRunner.class)
public class LessonShareTest {
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    private List<Map<String, String>> reports() {
        return lesson.server.meeting(UUID).shareReports;
    }

    /** Shares as the app's screen does: the conflict check, then the share. */
    private boolean share() {
        // checkSharingConflict returns true when a share must not start and shows the reason as a
        // toast.
        if (lesson.manager().checkSharingConflict()) {
            return false;
        }
        // Attaching the activity starts the share, and idle lets it run.
        lesson.manager().attachActivity(lesson.screen);
        lesson.idle();
        return true;
    }

    /** An engine in the lesson's channel under uid, as broadcaster (1) or audience (2); it notes the uids it sees join. */
    private RtcEngine engine(int uid, int role, List<Integer> seen) throws Exception {
        RtcEngine engine = RtcEngine.create(lesson.app, lesson.appId, new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int joined, int elapsed) {
                seen.add(joined);
            }
        });
        // Channel profile 1 with the given role lets an audience engine watch, while a broadcaster
        // engine publishes as a sharer would.
        engine.setChannelProfile(1);
        engine.setClientRole(role);
        engine.enableVideo();
        // No token and empty info are passed; only the channel name and uid matter here.
        engine.joinChannel(null, lesson.channel, "", uid);
        return engine;
    }

    @Test
    public void theTeacherSharesOnItsVirtualUidReportsEachIntervalAndCloses() throws Exception {
        List<Integer> seen = new ArrayList<>();
        RtcEngine viewer = engine(20003, 2, seen);
        lesson.open(TEACHER, LessonHarness.AGORA);

        assertTrue(share());
        assertTrue(lesson.until(() -> "1000020001".equals(lesson.server.meeting(UUID).sharer)));
        // The viewer sees exactly one join, the teacher's virtual uid.
        assertEquals(Arrays.asList(1000020001), seen);
        assertEquals(1000020001, UserStatusManager.getInstance().getActiveUser().mUid);
        // The first share report marks the share as running, isEnd 0, for this channel.
        assertEquals("0", reports().get(0).get("isEnd"));
        assertEquals(lesson.channel, reports().get(0).get("channelId"));
        // A second report follows after 5000 ms more.
        lesson.idleFor(5000);
        assertTrue(lesson.until(() -> reports().size() == 2));

        lesson.manager().closeLiveRoom();
        lesson.idle();
        // Closing the room clears the active user and stops the reports: none arrive in the next
        // 10000 ms.
        assertNull(UserStatusManager.getInstance().getActiveUser());
        lesson.idleFor(10000);
        assertFalse(lesson.until(() -> reports().size() > 2));
        viewer.leaveChannel();
        RtcEngine.destroy();
    }

    @Test
    public void aShareTheHostClosesEndsAndTheSharerLeavesWithItsMeeting() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", LessonHarness.AGORA);
        assertTrue(share());
        // The teacher sees the student's virtual uid with video state 2 once the share is
        // published.
        assertTrue(lesson.until(() -> teacher.got("video 1000020002 2")));

        // A kickMember peer message naming the virtual uid ends the share: video goes to 0 and the
        // active user clears while meetingBean stays set, and the tip is shown in a dialog whose
        // button finishes the screen.
        teacher.sendPeer("20002", "{\"kickMember\":{\"kickType\":1,\"memberPuid\":1000020002,\"tipType\":1,"
                + "\"tip\":\"The teacher has stopped your screen share\"}}");
        assertTrue(teacher.got("video 1000020002 0"));
        assertNull(UserStatusManager.getInstance().getActiveUser());
        assertNotNull(lesson.manager().meetingBean);
        assertEquals("The teacher has stopped your screen share", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        assertTrue(lesson.screen.isFinishing());
    }

    @Test
    public void whileAMemberSharesNoOtherShareStarts() throws Exception {
        lesson.member("20002");
        lesson.open(TEACHER, LessonHarness.AGORA);
        assertTrue(lesson.until(() -> lesson.rows().contains("Zhang Min")));
        List<Integer> seen = new ArrayList<>();
        // A broadcaster on 20002's virtual uid acts as that member's share, which the teacher then
        // shows as its active user.
        RtcEngine screen = engine(1000020002, 1, seen);
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().getActiveUser() != null
                && UserStatusManager.getInstance().getActiveUser().getLessonMember() != null));

        assertFalse(share());
        assertEquals("Zhang Min is sharing the screen", lesson.toast());
        // Shared regardless of the check: the share's own check stops it before it is sent.
        lesson.manager().attachActivity(lesson.screen);
        // 6000 ms is more than one report interval, so a share that had started would have sent a
        // report by now.
        lesson.idleFor(6000);
        assertFalse(seen.contains(1000020001));
        assertTrue(reports().isEmpty());
        assertEquals(1000020002, UserStatusManager.getInstance().getActiveUser().mUid);
        screen.leaveChannel();
        RtcEngine.destroy();
    }

    @Test
    public void aStudentMayNotShareWhenTheTeacherForbidsItAndSharesOnceAllowedAfterAnotherShare() throws Exception {
        // Members sharing is forbidden in the settings the screen loads on open.
        lesson.server.meeting(UUID).settings.put("isAllowScreenSelf", 0);
        lesson.open("20002", LessonHarness.AGORA);
        assertTrue(lesson.until(() -> CourseOnlineConfig.isAllowScreenSelf == 0));
        assertFalse(share());
        assertEquals("The teacher does not allow members to share their screen", lesson.toast());

        lesson.server.meeting(UUID).settings.put("isAllowScreenSelf", 1);
        // A recorded sharer of 1000020003 does not block the share; the new share replaces it.
        lesson.server.meeting(UUID).sharer = "1000020003";
        // Reloads the settings so the change takes effect.
        lesson.manager().getMeetingSetting(false);
        assertTrue(lesson.until(() -> CourseOnlineConfig.isAllowScreenSelf == 1));
        // Clears the earlier toast so the last check sees only new ones.
        ShadowToast.reset();
        assertTrue(share());
        assertTrue(lesson.until(() -> "1000020002".equals(lesson.server.meeting(UUID).sharer)));
        assertFalse(lesson.until(() -> lesson.toast() != null));
    }
}
