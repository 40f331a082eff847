package app.lesson.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.lesson.member.listener.AgoraEventListener;
import app.rtc.sdk.callback.RtcCallback;
import app.rtc.sdk.exception.RtcException;
import app.rtc.sdk.model.error.RtcError;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

@RunWith(RobolectricTestRunner.class)
public class FallbackRtcManagerTest {

    /** Each listener call as "name arg ...", messages by their text and members by their user id. */
    private static AgoraEventListener recorder(final List<String> events) {
        return (AgoraEventListener) Proxy.newProxyInstance(AgoraEventListener.class.getClassLoader(),
                new Class<?>[]{AgoraEventListener.class}, (proxy, method, args) -> {
                    StringBuilder event = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        event.append(' ').append(arg instanceof RtmMessage ? ((RtmMessage) arg).getText()
                                : arg instanceof RtmChannelMember ? ((RtmChannelMember) arg).getUserId() : arg);
                    }
                    events.add(event.toString());
                    return null;
                });
    }

    private static FallbackRtcManager enter(String puid, List<String> events) {
        Account account = new Account();
        account.puid = puid;
        AccountManager.getInstance().setAccount(account);
        FallbackRtcManager manager = new FallbackRtcManager(RuntimeEnvironment.getApplication());
        manager.setEventListener(recorder(events));
        manager.joinChannel("class-7", 2, null, new Handler(Looper.getMainLooper()));
        manager.start();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void twoLessonClientsMeetAndSeeEachOthersDevicesMessagesAndRemoval() {
        List<String> teacherEvents = new ArrayList<>();
        List<String> studentEvents = new ArrayList<>();
        FallbackRtcManager teacher = enter("101", teacherEvents);
        FallbackRtcManager student = enter("102", studentEvents);
        assertTrue(studentEvents.contains("onJoinChannelSuccess class-7 102 0"));
        assertTrue(teacherEvents.contains("onMemberJoinedChannel 102 class-7"));
        assertTrue(teacherEvents.contains("onUserJoined 102 0"));
        assertTrue(studentEvents.contains("onRemoteVideoStateChanged 101 2 6 0"));

        student.muteLocalAudio(true, false);
        student.sendStatusToPeer(101);
        teacher.muteRemoteVideo(102, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(teacherEvents.contains("onRemoteAudioStateChanged 102 0 5 0"));
        assertTrue(teacherEvents.contains("onMessageReceived {\"userDevStatus\":{\"videoStatus\":1,\"audioStatus\":0,"
                + "\"userCallStatus\":{\"op\":0,\"memberPuid\":\"102\"}}} 102"));
        assertTrue(teacherEvents.contains("onRemoteVideoStateChanged 102 0 3 0"));

        teacher.kickMember("102");
        final List<String> answers = new ArrayList<>();
        teacher.sendPeerMessage("102", "unmuteAudioPeer", new RtcCallback() {
            @Override
            public void onSuccess(Object result) {
                answers.add("success");
            }

            @Override
            public void onError(RtcError error) {
                answers.add("error " + error.getCode());
            }

            @Override
            public void onException(RtcException exception) {
                answers.add("exception");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(studentEvents.contains("onConnectionStateChanged 5 3"));
        assertTrue(teacherEvents.contains("onUserOffline 102 0"));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("error"));

        teacher.release();
        student.release();
    }
}
