/*
 * Tests the host's control over the other members' media. It covers muting all and closing all
 * cameras through the server's settings, members obeying those settings, the host asking one
 * member to open up, closing a member's screen share, and silencing one member locally. The
 * server's settings map is both the state the app reads at join and the state its updates write
 * to. CourseOnlineConfig mirrors those settings statically, and the member's own UserStatusData
 * carries 2 for mic off and 1 for camera off.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.AGORA;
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

import java.util.Map;

import app.lesson.member.CourseOnlineConfig;
import app.lesson.member.UserStatusManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.Rtc;
import io.agora.rtc.RtcEngine;

/** The host's hold on the others' media: mute all, the meeting's settings, asking to open, closing a share. */
@RunWith(RobolectricTestRunner.class)
public class LessonMuteTest {
    private LessonHarness lesson;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
    }

    @After
    public void tearDown() {
        // Rtc.setLevel is set on a class rather than on the harness, so the level given to 20002
        // would outlive this test unless reset.
        Rtc.setLevel(20002, 0);
        lesson.close();
    }

    private Map<String, Integer> settings() {
        return lesson.server.meeting(UUID).settings;
    }

    private UserStatusData self() {
        return UserStatusManager.getInstance().getSelfStatus();
    }

    @Test
    public void theHostMutesEveryoneAndClosesTheirCameras() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        settings().put("waterMark", 1);
        lesson.open(TEACHER, AGORA);
        // The settings the join asked for are in, so their answer comes before the change's.
        assertTrue(lesson.until(() -> CourseOnlineConfig.waterMark == 1));

        // With arguments (false, true), muteAllVoice stores isMuteAll 1 and isAllowUnmuteSelf 0,
        // and then tells the channel through setMeet, muteAudioAll and setAllowUnmuteSelf.
        lesson.manager().muteAllVoice(false, true);
        assertTrue(lesson.until(() -> student.got("channel {\"setMeet\":\"setMeet\"}")));
        assertEquals(1, (int) settings().get("isMuteAll"));
        assertEquals(0, (int) settings().get("isAllowUnmuteSelf"));
        assertTrue(student.got("channel muteAudioAll"));
        assertTrue(student.got("channel {\"type\":\"setAllowUnmuteSelf\",\"value\":\"0\"}"));
        assertEquals(1, CourseOnlineConfig.isMuteAll);
        assertEquals(0, CourseOnlineConfig.isAllowUnmuteSelf);

        // Clearing the student's messages lets the setMeet from the camera change be told apart
        // from the first one.
        student.received.clear();
        // updateMuteSettings(false, true) does the same for video, storing isCloseVideoAll 1 and
        // isAllowVideoSelf 0.
        lesson.manager().updateMuteSettings(false, true);
        assertTrue(lesson.until(() -> student.got("channel {\"setMeet\":\"setMeet\"}")));
        assertEquals(1, (int) settings().get("isCloseVideoAll"));
        assertEquals(0, (int) settings().get("isAllowVideoSelf"));
        assertEquals(0, CourseOnlineConfig.isAllowVideoSelf);
    }

    @Test
    public void aMemberMutesItselfOnMuteAllAndOnTheChangedSettings() throws Exception {
        LessonHarness.Member teacher = lesson.member(TEACHER);
        // Both extras set to 1 make the student join with the microphone and camera on, so the
        // teacher hears and sees it.
        lesson.open(lesson.intent("20002", LessonHarness.meeting(AGORA))
                .putExtra(LesssonOnlineActivitySw.EXTRA_MIC, 1).putExtra(LesssonOnlineActivitySw.EXTRA_CAMERA, 1));
        assertTrue(teacher.hears.contains(20002) && teacher.sees.contains(20002));

        teacher.send("muteAudioAll");
        // muteAudioAll shows a dialog, and only confirming it sets the mic-off marker and sends op
        // 0 for audio.
        assertEquals(lesson.app.getString(R.string.course_online_voice_been_muted), lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        assertTrue(self().containStatus(2));
        assertTrue(teacher.got("channel {\"mediaOperate\":{\"op\":0,\"type\":\"audio\"}}"));
        assertFalse(teacher.hears.contains(20002));

        // The setting changes on the server first, and setMeet makes the student fetch it again,
        // then close its camera and show the notice.
        settings().put("isCloseVideoAll", 1);
        teacher.send("{\"setMeet\":\"setMeet\"}");
        assertTrue(lesson.until(() -> self().containStatus(1)));
        assertEquals(lesson.app.getString(R.string.course_online_video_been_muted), lesson.dialog());
        assertTrue(teacher.got("channel {\"mediaOperate\":{\"op\":0,\"type\":\"video\"}}"));
        assertFalse(teacher.sees.contains(20002));
    }

    @Test
    public void muteAllAndUnmuteAllChangeOneSettingAndTellTheMembers() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        lesson.open(TEACHER, AGORA);

        // muteAllAudio and unmuteAll change only isMuteAll, and the host's own copy of 20002's row
        // gets the mic-off marker.
        lesson.manager().muteAllAudio();
        lesson.idle();
        assertTrue(student.got("channel muteAudioAll"));
        assertTrue(lesson.until(() -> settings().get("isMuteAll") == 1));
        assertTrue(UserStatusManager.getInstance().getStatusByUid(20002).containStatus(2));

        lesson.manager().unmuteAll();
        lesson.idle();
        assertTrue(student.got("channel unmuteAudioAll"));
        assertTrue(lesson.until(() -> settings().get("isMuteAll") == 0));
        assertEquals(0, CourseOnlineConfig.isMuteAll);
    }

    @Test
    public void aRefusedSettingsChangeShowsTheServersErrorAndChangesNothing() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        lesson.open(TEACHER, AGORA);
        // The route answers with result 0, so the app shows errorMsg as a toast and keeps its
        // previous values, mute all 0 and video self 1.
        lesson.server.route("/meet/settings/update", params -> "{\"result\":0,\"errorMsg\":\"Not allowed\"}");

        lesson.manager().muteAllVoice(false, true);
        assertTrue(lesson.until(() -> "Not allowed".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        lesson.manager().updateMuteSettings(false, true);
        assertTrue(lesson.until(() -> "Not allowed".equals(ShadowToast.getTextOfLatestToast())));

        assertEquals(0, CourseOnlineConfig.isMuteAll);
        assertEquals(1, CourseOnlineConfig.isAllowVideoSelf);
        assertFalse(student.got("channel muteAudioAll") || student.got("channel {\"setMeet\":\"setMeet\"}"));
    }

    @Test
    public void theHostsRowFollowsAMembersMicAndCamera() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        lesson.open(TEACHER, AGORA);
        // The row is fetched once, and the later checks prove that the same object is updated in
        // place.
        UserStatusData row = UserStatusManager.getInstance().getStatusByUid(20002);

        student.send("{\"mediaOperate\":{\"op\":0,\"type\":\"audio\"}}");
        student.send("{\"mediaOperate\":{\"op\":0,\"type\":\"video\"}}");
        assertTrue(lesson.until(() -> row.containStatus(2) && row.containStatus(1)));
        student.send("{\"mediaOperate\":{\"op\":1,\"type\":\"audio\"}}");
        student.send("{\"mediaOperate\":{\"op\":1,\"type\":\"video\"}}");
        assertTrue(lesson.until(() -> !row.containStatus(2) && !row.containStatus(1)));
    }

    @Test
    public void theHostAsksAMemberToOpenVoiceAndVideo() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        lesson.open(TEACHER, AGORA);

        lesson.manager().unmuteRemoteAudio(20002);
        lesson.idle();
        assertTrue(student.got("peer unmuteAudioPeer"));
        // Each request to open goes out as a peer message and confirms itself with a toast.
        assertEquals(lesson.app.getString(R.string.course_online_open_others_voice), ShadowToast.getTextOfLatestToast());
        lesson.manager().unmuteRemoteVideo(20002);
        lesson.idle();
        assertTrue(student.got("peer unmuteVideoPeer"));
        assertEquals(lesson.app.getString(R.string.course_online_open_others_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberAcceptsTheHostsAskToOpenVoiceAndVideoDespiteTheLocks() throws Exception {
        settings().put("isMuteAll", 1);
        settings().put("isAllowUnmuteSelf", 0);
        settings().put("isCloseVideoAll", 1);
        settings().put("isAllowVideoSelf", 0);
        LessonHarness.Member teacher = lesson.member(TEACHER);
        lesson.open("20002", AGORA);
        // The wait covers both the locks and the teacher's row, so the request dialog can name "Li
        // Wei".
        assertTrue(lesson.until(() -> CourseOnlineConfig.isAllowVideoSelf == 0 && lesson.rows().contains("Li Wei")));

        teacher.sendPeer("20002", "unmuteAudioPeer");
        assertEquals("Li Wei asks you to turn on your microphone", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        teacher.sendPeer("20002", "unmuteVideoPeer");
        assertEquals("Li Wei asks you to turn on your camera", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);

        // Accepting the host's request opens the microphone and camera even though the locks
        // forbid opening them alone.
        assertFalse(self().containStatus(1) || self().containStatus(2));
        assertTrue(teacher.hears.contains(20002) && teacher.sees.contains(20002));
    }

    @Test
    public void theHostClosesAMembersScreenShare() throws Exception {
        LessonHarness.Member student = lesson.member("20002");
        // The share poses as the student's screen: a separate engine joins as a broadcaster under
        // the student's uid plus uidOffset.
        int share = 20002 + UserStatusManager.uidOffset;
        RtcEngine screen = RtcEngine.create(lesson.app, lesson.appId, new IRtcEngineEventHandler() {
        });
        screen.setChannelProfile(1);
        screen.setClientRole(1);
        screen.enableVideo();
        screen.joinChannel(null, lesson.channel, "", share);
        lesson.open(TEACHER, AGORA);
        assertTrue(lesson.until(() -> UserStatusManager.getInstance().isActiveUid(share)));

        lesson.manager().showCloseScreenShareDialog(share);
        assertEquals("Stop this member's screen share?", lesson.dialog());
        lesson.press(R.id.btn_dialog_positive);
        // The kick message carries the share's uid as memberPuid, so the student stops only its
        // share and not its camera.
        assertTrue(student.got("peer {\"kickMember\":{\"kickType\":1,\"memberPuid\":" + share
                + ",\"tipType\":1,\"tip\":\"The teacher has stopped your screen share\"}}"));
    }

    @Test
    public void theHostStopsAndStartsHearingOneMember() throws Exception {
        lesson.member("20002");
        lesson.open(TEACHER, AGORA);
        UserStatusData row = UserStatusManager.getInstance().getStatusByUid(20002);
        // A level of 60 makes 20002 audible, so its row gets volume info only while the host is
        // hearing it.
        Rtc.setLevel(20002, 60);

        lesson.manager().muteMemberAudio(20002, true);
        lesson.idleFor(1000);
        // After one idle second with 20002 muted locally, its row's volume info is null, and
        // unmuting brings it back.
        assertNull(row.getAudioVolumeInfo());
        lesson.manager().muteMemberAudio(20002, false);
        lesson.idleFor(1000);
        assertNotNull(row.getAudioVolumeInfo());
    }
}
