/*
 * Gives every test a fresh setting. The constructor takes a new number for the app id and channel,
 * resets static state, starts a BackendServer, points ApiClient at it and registers NAMES as
 * contacts. Tests then add members and call open, which starts the real activity through
 * Robolectric with an Intent built by intent and meeting. The screen and the members' callbacks
 * run on Robolectric's main looper, which moves only when told to. So every step needs idle,
 * idleFor or until before its effects can be checked. close must run after each test so that the
 * next one starts clean.
 */
package com.elnoren.mobile.conferencesw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.rkcloud.conferenceengine.ConferenceEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.base.net.ApiClient;
import app.lesson.member.CourseOnlineConfig;
import app.lesson.member.UserStatusManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import server.BackendServer;

/**
 * The lesson's job tests' common ground: the stand-in server (its meeting {@link #UUID}, with the people
 * of {@link #NAMES} as contacts), the lesson screen opened under Robolectric as the app opens it, and
 * second members in this process ({@link Member}). Each harness has its own app id and channel, so the
 * SDK stand-ins' registries keep tests apart; {@link #close()} leaves, closes and resets the singletons.
 */
public class LessonHarness {
    /**
     * Also the uuid that meeting() sends and the key for server.meeting(); each harness's channel
     * is derived from it.
     */
    public static final String UUID = "lesson-1001";
    /** data.json's members of the meeting: 20001 its teacher (role 0), the others students. */
    public static final String TEACHER = "20001";
    /**
     * Pairs of puid then display name; every lookup steps by 2, so the array must keep an even
     * length.
     */
    public static final String[] NAMES = {"20001", "Li Wei", "20002", "Zhang Min", "20003", "Wang Fang", "20004", "Chen Jie"};
    /** The engines of MeetingBean.sdkType. */
    public static final int AGORA = 0;
    public static final int SECOND_ENGINE = 1;
    /**
     * Static, so it keeps counting across harnesses in the JVM: the third harness gets app-3 and
     * lesson-1001-3.
     */
    private static int count;

    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final String appId;
    public final String channel;
    public ActivityController<LesssonOnlineActivitySw> controller;
    public LesssonOnlineActivitySw screen;
    /**
     * Members made by signIn, member or engineMember; close makes each one leave.
     */
    private final List<Member> members = new ArrayList<>();

    public LessonHarness() throws IOException {
        count++;
        appId = "app-" + count;
        channel = UUID + "-" + count;
        // Static state is cleared before anything else, so this harness never starts with an
        // earlier test's manager, users or config.
        reset();
        server = BackendServer.start(0);
        // ApiClient reads the server's address from this property; close clears it again.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
        for (int i = 0; i < NAMES.length; i += 2) {
            // Each contact is stored as JSON with the puid and the name that follows it in NAMES.
            server.contacts.put(NAMES[i], "{\"puid\":\"" + NAMES[i] + "\",\"name\":\"" + NAMES[i + 1] + "\"}");
        }
    }

    /** The meeting as the app gets it: data.json's lesson over the given engine. */
    public static MeetingBean meeting(int sdkType) {
        // Only sdkType varies; the meetClass classId 301 is the value that server-side records
        // such as end statuses and hand resets carry.
        return new Gson().fromJson("{\"puid\":\"" + TEACHER + "\",\"uuid\":\"" + UUID + "\",\"id\":1001,"
                + "\"title\":\"Physics: waves\",\"createrName\":\"Li Wei\",\"statInterval\":60,\"statTalkInterval\":10,"
                + "\"sharePointerInterval\":5,\"hosterLimit\":10000,\"compareMemLimit\":500,\"compareChosenMemLimit\":500,"
                + "\"filterVolume\":20,\"sdkType\":" + sdkType + ",\"meetClass\":{\"chatId\":\"chat-301\","
                + "\"classId\":\"301\",\"courseId\":\"201\",\"className\":\"Class 3\",\"clazzMemberRole\":0}}", MeetingBean.class);
    }

    /** The screen's launch intent for the user puid, with the meeting's roles from the server. */
    public Intent intent(String puid, MeetingBean meeting) {
        // Tokens are derived from the puid, and the roles go in as a new HashMap copy of the
        // server's roles at this moment.
        return new Intent(app, LesssonOnlineActivitySw.class)
                .putExtra(LesssonOnlineActivitySw.EXTRA_MEETING, meeting)
                .putExtra(LesssonOnlineActivitySw.EXTRA_PUID, puid)
                .putExtra(LesssonOnlineActivitySw.EXTRA_NAME, name(puid))
                .putExtra(LesssonOnlineActivitySw.EXTRA_APP_ID, appId)
                .putExtra(LesssonOnlineActivitySw.EXTRA_CHANNEL, channel)
                .putExtra(LesssonOnlineActivitySw.EXTRA_RTC_TOKEN, "rtc-" + puid)
                .putExtra(LesssonOnlineActivitySw.EXTRA_RTM_TOKEN, "rtm-" + puid)
                .putExtra(LesssonOnlineActivitySw.EXTRA_SCREEN_TOKEN, "screen-" + puid)
                .putExtra(LesssonOnlineActivitySw.EXTRA_ROLES, new HashMap<>(server.meeting(meeting.uuid).roles));
    }

    /** Opens the screen for puid over the engine and runs the main looper. */
    public LesssonOnlineActivitySw open(String puid, int sdkType) {
        return open(intent(puid, meeting(sdkType)));
    }

    public LesssonOnlineActivitySw open(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; idle
        // then runs what those steps posted.
        controller = Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup();
        screen = controller.get();
        idle();
        return screen;
    }

    public static String name(String puid) {
        for (int i = 0; i < NAMES.length; i += 2) {
            if (NAMES[i].equals(puid)) {
                return NAMES[i + 1];
            }
        }
        // A puid not listed in NAMES serves as its own name.
        return puid;
    }

    /** The text of the screen's view id (R.id.tv_lesson_title, tv_lesson_state, tv_lesson_members, …). */
    public String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The member list's rows as shown: each row's name. */
    public List<String> rows() {
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.rv_lesson_members);
        // Measuring and laying out in a 1000 by 4000 box makes the list create its row views; only
        // rows that fit are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return rows;
    }

    /** The message of the dialog shown last, or null when no dialog is showing. */
    public String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a test can tell that a dialog has been closed.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    /** The text of the toast shown last (a plain one or the manager's own view), or null. */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The manager's own toasts carry a TextView as their view; other toasts fall back to the
        // text Robolectric recorded.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Presses a button (R.id.btn_dialog_positive, btn_dialog_negative) of the dialog shown last. */
    public void press(int button) {
        // Needs a dialog to have been shown; idle then runs the work the click started.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    public LessonOnlineManager manager() {
        return LessonOnlineManager.getInstance(app);
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock go on (timers, heartbeats, polls). */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock going on 20 ms a step (the member list refreshes once a second),
     * until the condition holds (server calls and background work take real time); at most 300 steps.
     */
    public boolean until(BooleanSupplier condition) {
        // 300 steps of 20 ms looper time each plus 10 ms real sleep: about 6 s of looper time and
        // at least 3 s of wall time before false. An assertFalse on this always waits out the
        // whole run.
        for (int i = 0; i < 300; i++) {
            idleFor(20);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives the server's threads time to answer between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still goes on.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /**
     * An RTM client signed in as puid, in no channel yet; as the screen's own user, it is that account
     * signing in on another device (the screen's session ends). The looper is not run.
     */
    public Member signIn(String puid) throws Exception {
        Member member = new Member(puid);
        // The proxy listener logs every callback of this client into received.
        member.rtm = RtmClient.createInstance(app, appId, member.listener(RtmClientListener.class));
        // Logs in with the puid as the user id and no token.
        member.rtm.login(null, puid, null);
        members.add(member);
        return member;
    }

    /** A second member over Agora: an RTM client in the lesson's channel and an RTC engine broadcasting in it. */
    public Member member(String puid) throws Exception {
        Member member = signIn(puid);
        // Joins the harness's channel, the same one named in the screen's intent.
        member.channel = member.rtm.createChannel(channel, member.listener(RtmChannelListener.class));
        member.channel.join(null);
        member.rtc = RtcEngine.create(app, appId, member.rtcListener());
        // Live-broadcasting profile and broadcaster role, so this member's media is published in
        // the channel.
        member.rtc.setChannelProfile(1);
        member.rtc.setClientRole(1);
        // The RTC uid is the numeric puid, so 20002's audio shows up as 20002 in hears.
        member.rtc.joinChannel(null, channel, "", Integer.parseInt(puid));
        idle();
        return member;
    }

    /** A second member over the second engine, publishing. */
    public Member engineMember(String puid) {
        Member member = new Member(puid);
        member.engine = new ConferenceEngine(app, puid, member.listener(ConferenceEngine.Listener.class));
        member.engine.join(channel, 3, null, null);
        member.engine.setPublishing(true);
        members.add(member);
        idle();
        return member;
    }

    /**
     * Another member in this process, over stand-in SDK clients. {@link #received} holds what reached
     * it: "channel TEXT" and "peer TEXT" for messages, "video UID STATE" for the others' video over
     * Agora, and its clients' other events by name.
     */
    public class Member {
        public final String puid;
        public final List<String> received = Collections.synchronizedList(new ArrayList<>());
        public RtmClient rtm;
        public RtmChannel channel;
        /** The lesson's group channel, once {@link #joinGroup()} joined it. */
        public RtmChannel group;
        public RtcEngine rtc;
        /** The uids whose audio (hears) and video (sees) this member's RTC engine gets now. */
        public final Set<Integer> hears = Collections.synchronizedSet(new HashSet<>());
        public final Set<Integer> sees = Collections.synchronizedSet(new HashSet<>());
        public ConferenceEngine engine;

        Member(String puid) {
            this.puid = puid;
        }

        @SuppressWarnings("unchecked")
        private <T> T listener(Class<T> type) {
            // One proxy serves every listener interface and returns null from each method. A
            // message callback is logged as "peer" when its second argument is a String and as
            // "channel" otherwise. The engine's onMessage uses its third argument as the peer
            // flag, and any other callback is logged by name.
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                String name = method.getName();
                if (args != null && args[0] instanceof RtmMessage) {
                    received.add((args[1] instanceof String ? "peer " : "channel ") + ((RtmMessage) args[0]).getText());
                } else if (name.equals("onMessage")) {
                    received.add(((Boolean) args[2] ? "peer " : "channel ") + args[1]);
                } else {
                    received.add(name);
                }
                return null;
            });
        }

        private IRtcEngineEventHandler rtcListener() {
            return new IRtcEngineEventHandler() {
                @Override
                public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
                    // State 2 (decoding) adds the uid and any other state removes it, so the set
                    // holds only the streams received now.
                    if (state == 2) hears.add(uid); else hears.remove(uid);
                }

                @Override
                public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                    // Every video change is logged too, as in "video 1000020002 0".
                    received.add("video " + uid + " " + state);
                    if (state == 2) sees.add(uid); else sees.remove(uid);
                }
            };
        }

        /** Joins the lesson's group channel (raised hands, help, records go there) too. */
        public Member joinGroup() {
            // The group channel id is the lesson channel plus "group", the same id tests join
            // directly through join.
            group = join(LessonHarness.this.channel + "group");
            return this;
        }

        /** Sends text to the lesson's group channel. */
        public void sendGroup(String text) {
            send(group, text);
        }

        /**
         * Joins one more RTM channel, e.g. the lesson's group channel ({@link #channel} + "group") or a
         * group's own; what comes there is kept in {@link #received} too.
         */
        public RtmChannel join(String channelId) {
            RtmChannel extra = rtm.createChannel(channelId, listener(RtmChannelListener.class));
            extra.join(null);
            idle();
            return extra;
        }

        /** Sends text to one of its RTM channels. */
        public void send(RtmChannel to, String text) {
            // The app's own RtmTextMessage carries the text.
            RtmMessage message = new app.lesson.member.RtmTextMessage();
            message.setText(text);
            to.sendMessage(message, new SendMessageOptions(), null);
            // idle runs what the send posted to the main looper before the test goes on.
            idle();
        }

        /** Sends text to the lesson's channel. */
        public void send(String text) {
            // Agora members send through their channel; engine members, which have no RTM channel,
            // send through the engine.
            if (channel != null) {
                send(channel, text);
            } else {
                engine.sendChannelMessage(text, null);
                idle();
            }
        }

        /** Sends text to the member peer alone. */
        public void sendPeer(String peer, String text) {
            if (rtm != null) {
                RtmMessage message = new app.lesson.member.RtmTextMessage();
                message.setText(text);
                rtm.sendMessageToPeer(peer, message, new SendMessageOptions(), null);
            } else {
                engine.sendPeerMessage(peer, text, null);
            }
            idle();
        }

        public boolean got(String entry) {
            // Matches a whole entry exactly, as in "channel " followed by the payload.
            return received.contains(entry);
        }

        /** Leaves the lesson's channels. */
        public void leave() {
            if (rtc != null) {
                // RtcEngine.destroy is static and releases the engine after leaving.
                rtc.leaveChannel();
                RtcEngine.destroy();
            }
            if (rtm != null) {
                rtm.release();
            }
            if (engine != null) {
                engine.release();
            }
            // Removed from the list so close does not make it leave twice.
            members.remove(this);
            idle();
        }
    }

    /** Leaves what the test left running, closes the screen, stops the server and resets the singletons. */
    public void close() {
        // Walks over a copy because leave removes the member from members.
        for (Member member : new ArrayList<>(members)) {
            member.leave();
        }
        // Ends the screen's live session if a test left it running, with -1 as the end status,
        // before the activity is closed.
        if (LessonOnlineManager.isLiveActive()) {
            manager().leaveChannel(true, -1);
        }
        if (controller != null) {
            controller.close();
        }
        // Runs what the leaving and closing posted before the server stops answering.
        idle();
        server.stop();
        System.clearProperty(ApiClient.SERVER_PROPERTY);
        reset();
    }

    private static void reset() {
        // These statics outlive a single test; clearing them makes the next getInstance build
        // fresh state.
        LessonOnlineManager.instance = null;
        LessonOnlineManager.rejoining = false;
        UserStatusManager.instance = null;
        UserStatusManager.getRoleEntries().clear();
        UserStatusManager.spectatorPuids.clear();
        CourseOnlineConfig.resetConfig();
        // An empty Account replaces whoever was signed in.
        AccountManager.getInstance().setAccount(new Account());
    }
}
