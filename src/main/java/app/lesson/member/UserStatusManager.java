/*
 * Keeps the in-memory roster of lesson participants as UserStatusData entries, shared through a
 * lazily created singleton, and exposes it to the UI through a LiveData that is posted again after
 * changes. Entries arrive from RTM channel members, subscriber snapshots, audio-volume reports and
 * direct adds. Each path finds an existing entry by uid, else revives one from removedStatuses,
 * else creates one, and fills it with a LessonMember built from the local contacts store. Roles
 * come from the static roleEntries and spectatorPuids lists, and status codes on each entry are
 * appended or removed as audio, video and sharing change. Changing methods synchronize on the
 * instance, and clearAll drops the singleton so the next getInstance starts fresh.
 */
package app.lesson.member;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.UserSubscribeStatus;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.common.log.LogManager;
import app.contacts.data.dao.ContactsDao;
import app.base.AppContext;
import app.lesson.member.event.MemberInfoChangedEvent;
import app.lesson.member.model.RoleEntry;
import app.util.task.BackgroundTask;
import app.util.task.TaskCallback;
import app.util.task.TaskExecutor;
import base.util.NumberUtil;
import meeting.sdk.model.SubscriberInfo;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户状态管理类
 */
public class UserStatusManager {
    public static final String TAG = "UserStatusManager";
    /**
     * Message code handled by refreshHandler. refreshDelayed keeps at most one such message
     * pending.
     */
    public static final int MSG_REFRESH = 9;
    public static UserStatusManager instance;
    // 静态角色
    public static List<RoleEntry> roleEntries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Puids that getRoleByPuid reports as SPECTATOR when they have no role entry. The list is
     * static, so it outlives instances until clearAll empties it.
     */
    public static List<String> spectatorPuids = Collections.synchronizedList(new ArrayList<>());
    /**
     * A virtual uid is this offset plus a real uid, for example 1000000042 for uid 42. Only values
     * strictly above the offset count as virtual.
     */
    public static int uidOffset = 1000000000;// 10亿偏移
    /**
     * Highest volume seen for the local user in onAudioVolume. It only grows until clearAll sets
     * it back to 0.
     */
    public static int maxVolume; // 用于保留最大音量
    /**
     * Set through setActiveUser. isActiveUid and isActiveNotSelf expect its mUid to be a virtual
     * uid.
     */
    public UserStatusData activeUser;
    /**
     * The live roster. postStatuses hands this same list object to observers rather than a copy.
     */
    public List<UserStatusData> userStatuses = Collections.synchronizedList(new ArrayList<>());
    public List<UserSubscribeStatus> subscribeStatuses = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by backupAll and backupAndRefresh. addByUid and updateFromSubscriber reuse an entry
     * from here before creating a new one. It is a plain list, and every method here that touches
     * it is synchronized.
     */
    public List<UserStatusData> removedStatuses = new ArrayList<>();  // 暂存下来的离开人员
    public MutableLiveData<List<UserStatusData>> statusLiveData = new MutableLiveData<>();
    public Handler refreshHandler;
    /**
     * Parsed from the account puid. It stays 0 when the puid was empty at construction, and
     * getInstance fills it in later.
     */
    public int selfUid; // 计算出来的自己的UID
    /**
     * uidOffset plus selfUid, which equals uidOffset itself while selfUid is 0.
     */
    public int selfVirtualUid;

    // 根据uid获取角色
    public static MeetRole getRoleByUid(int uid) {
        // The role tables are keyed by puid strings, so the uid is turned into its decimal text,
        // for example 42 becomes "42".
        String puid = uid + "";
        return getRoleByPuid(puid);
    }

    // 真实uid，如果不是虚拟uid，则原样返回
    public static int toRealUid(int virtualUid) {
        // Example: 1000000042 gives 42, while both 1000000000 and 42 are returned unchanged.
        return virtualUid > uidOffset ? virtualUid - uidOffset : virtualUid;
    }

    public static boolean isVirtualUid(int virtualUid) {
        return virtualUid > uidOffset;
    }

    public synchronized static UserStatusManager getInstance() {
        if (instance == null) {
            instance = new UserStatusManager();
        }
        // Fills selfUid lazily when the account puid was not yet available at construction.
        // Integer.parseInt requires the puid to be decimal text within int range.
        if (instance.selfUid == 0 && !TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            instance.selfUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
            instance.selfVirtualUid = uidOffset + instance.selfUid;
        }
        return instance;
    }

    public static List<RoleEntry> getRoleEntries() {
        return roleEntries;
    }

    public UserStatusManager() {
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            selfUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        }
        selfVirtualUid = uidOffset + selfUid;
        // The handler runs on the main looper, so a refresh scheduled by refreshDelayed posts
        // statuses from the main thread.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH) {
                    postStatuses();
                }
            }
        };
    }

    public LessonMember buildLessonMember(String puid) {
        LessonMember member = new LessonMember();
        member.setPuid(puid);
        // The contacts store is read synchronously here. setActiveUser and addStatusData call this
        // from a background task. addByUid and updateFromSubscriber call it while holding the
        // manager lock.
        ContactPersonInfo contact = ContactsDao.getInstance(AppContext.getContext()).getByPuid(puid);
        if (contact != null) {
            member.setRole(getRoleByPuid(puid));
            member.setUsername(contact.getShowName());
            member.setPic(contact.getPic());
            member.setAudioOff(0);
            member.setVideoOff(0);
        } else {
            // Without a contact, the member keeps only its puid as its name, with no role, picture
            // or audio/video flags set.
            member.setUsername(puid);
        }
        return member;
    }

    public boolean isActiveUid(int uid) {
        // Only virtual uids can match, since the active entry is keyed by uidOffset plus the real
        // uid.
        return activeUser != null && uid > uidOffset && activeUser.mUid == uid;
    }

    public synchronized void removeByUid(int uid) {
        LessonOnlineManager.logEvent("UserStatusManager-------removeById---------userId====" + uid);
        LogManager.getInstance().i("onlineCourse", "removeById====userId" + uid);
        LogManager.getInstance().i("onlineCourse", "removeById====size" + userStatuses.size());
        // Removes at most one matching entry from each list, scanning from the end, and posts no
        // update.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (userStatusData.mUid == uid) {
                userStatuses.remove(i);
                break;
            }
        }
        for (int i = removedStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = removedStatuses.get(i);
            if (userStatusData.mUid == uid) {
                removedStatuses.remove(i);
                break;
            }
        }
        LogManager.getInstance().i("onlineCourse", "removeById====size" + userStatuses.size());
    }

    public LiveData<List<UserStatusData>> getStatusLiveData() {
        // The first caller triggers an initial post, so observers receive the current list even
        // before any change.
        if (statusLiveData.getValue() == null) {
            postStatuses();
        }
        return statusLiveData;
    }

    public UserStatusData getActiveUser() {
        return activeUser;
    }

    public List<UserStatusData> getUserStatuses() {
        return userStatuses;
    }

    public synchronized void appendStatusToNonHosts() {
        // Adds status code 2 to every entry whose role is not CREATOR, TEACHER or ASSISTANT. The
        // containStatus check stops the code from being appended twice. No update is posted here.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (!isManagerRole(userStatusData.getRole())) {
                if (!userStatusData.containStatus(2)) {
                    userStatusData.appendStatus(2);
                }
            }
        }
    }

    public void postStatuses() {
        // postValue delivers on the main thread. When it is called several times before delivery,
        // observers see only the latest value.
        statusLiveData.postValue(userStatuses);
    }

    public synchronized void refreshRoles() {
        // Derives each entry's role again from roleEntries and spectatorPuids, for use after those
        // tables change.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData usd = userStatuses.get(i);
            usd.setRole(getRoleByUid(usd.mUid));
        }
        postStatuses();
    }

    private synchronized UserStatusData findRemovedByUid(int uid) {
        for (int i = removedStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = removedStatuses.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }

    public static boolean isCurrentUser(int virtualId) {
        // Example: 1000000042 is the current user when the account puid is "42". Ids that are not
        // virtual never match.
        return virtualId > uidOffset && TextUtils.equals(virtualId - uidOffset + "", AccountManager.getInstance().getAccount().getPuid());
    }

    public void addSpectator(String puid) {
        // Keeps the list free of duplicates. The puid then resolves to SPECTATOR unless
        // roleEntries also lists it.
        if (!spectatorPuids.contains(puid)) {
            spectatorPuids.add(puid);
        }
    }

    public synchronized UserStatusData getSelfStatus() {
        // Looks up by the real selfUid, not by selfVirtualUid.
        return getStatusByUid(selfUid);
    }

    public boolean isActiveNotSelf() {
        // True only when someone is active and that entry's uid differs from the local virtual
        // uid.
        return activeUser != null && selfVirtualUid != activeUser.mUid;
    }

    public static boolean isManager(String puid) {
        MeetRole role = getRoleByPuid(puid);
        // Uses the same CREATOR, TEACHER and ASSISTANT set as isManagerRole.
        return role == MeetRole.CREATOR || role == MeetRole.TEACHER || role == MeetRole.ASSISTANT;
    }

    public synchronized void clearAll() {
        LogManager.getInstance().i("onlineCourse", "clearAll");
        userStatuses.clear();
        removedStatuses.clear();
        activeUser = null;
        maxVolume = 0;
        roleEntries.clear();
        spectatorPuids.clear();
        // Dropping the singleton makes the next getInstance build a new manager with empty
        // instance lists and a freshly read selfUid.
        instance = null;
    }

    // 获取上麦的人数
    public synchronized int getHosterCount() {
        // Counts entries that do not carry both status 1 and status 2. An entry with only 2
        // counts, one with neither counts, and one with both 1 and 2 does not.
        int count = 0;
        if (userStatuses != null) {
            for (UserStatusData usd : userStatuses) {
                if (usd != null && (!usd.containStatus(2)
                        || !usd.containStatus(1))) {
                    ++count;
                }
            }
        }
        LogManager.getInstance().i("UserStatusManager", "getHosterCount..." + count);
        return count;
    }

    public static MeetRole getRoleByPuid(String puid) {
        // Lookup order is roleEntries first, where the first matching puid wins, then
        // spectatorPuids, and STUDENT for anyone else.
        if (roleEntries != null && !roleEntries.isEmpty()) {
            for (RoleEntry e : roleEntries) {
                if (e != null && TextUtils.equals(e.getPuid(), puid)) {
                    return e.getRole();
                }
            }
        }
        if (spectatorPuids != null && !spectatorPuids.isEmpty() && spectatorPuids.contains(puid)) {
            return MeetRole.SPECTATOR;
        }
        return MeetRole.STUDENT;
    }

    public synchronized void addLessonMember(LessonMember member) {
        if (member == null) {
            return;
        }
        UserStatusData userStatusData = new UserStatusData();
        userStatusData.setLessonMember(member);
        // The entry goes through addStatusData, so it joins the roster only after that method's
        // background member lookup completes.
        addStatusData(userStatusData);
    }

    public static boolean isPlainMember(String puid) {
        // True for anyone without a role entry, spectators included.
        if (roleEntries != null && !roleEntries.isEmpty()) {
            for (RoleEntry e : roleEntries) {
                if (e != null && TextUtils.equals(e.getPuid(), puid)) {
                    return false;
                }
            }
        }
        return true;
    }

    public synchronized void addFromRtm(RtmChannelMember member) {
        if (member == null) {
            return;
        }
        // A user id that is not numeric becomes -1 and is ignored. An id of 0 passes this check,
        // but addByUid rejects it.
        int userId = NumberUtil.parseInt(member.getUserId(), -1);
        if (userId < 0) {
            return;
        }
        LessonOnlineManager.logEvent("UserStatusManager-------addUserStatusData3---------userId====" + userId);
        LogManager.getInstance().i("onlineCourse", "addUserStatusData3====" + member.getUserId());
        this.addByUid(userId);
    }

    public void setActiveUser(UserStatusData activeUser) {
        // References are compared, so setting the same entry again does nothing and posts nothing.
        if (this.activeUser != activeUser) {
            this.activeUser = activeUser;
            // Only a virtual uid triggers a member lookup, with the real uid as the puid text.
            // Clearing the active user or setting one that is not virtual sends the change event
            // and the post at once, without any lookup.
            if (activeUser != null && activeUser.mUid > uidOffset) {
                final String puid = (activeUser.mUid - uidOffset) + "";
                if (TextUtils.isEmpty(puid)) {
                    return;
                }
                // The member is built off the main thread. On completion it is applied to the
                // entry passed in, and only then are the change event and the post sent. On error,
                // nothing is posted.
                TaskExecutor.getInstance().submit(new BackgroundTask<LessonMember>() {
                    @Override
                    public LessonMember doInBackground() {
                        return buildLessonMember(puid);
                    }
                }).execute(new TaskCallback<LessonMember>() {

                    @Override
                    public void onComplete(LessonMember member) {
                        if (member == null) {
                            return;
                        }
                        activeUser.setLessonMember(member);
                        // 通知用户信息有变化， 可以更新
                        EventBus.getDefault().post(new MemberInfoChangedEvent());
                        postStatuses();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

            } else {
                // 通知用户信息有变化， 可以更新
                EventBus.getDefault().post(new MemberInfoChangedEvent());
                postStatuses();
            }
        }
    }

    public synchronized UserStatusData getStatusByPuid(String puid) {
        // Scans from the end, so when puids are duplicated the most recently added entry wins.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                return userStatusData;
            }
        }
        return null;
    }

    public void clearActiveUser(int uid) {
        // Clears only when the given uid is the active one, so an old uid leaves a newer active
        // user in place.
        if (activeUser != null && activeUser.mUid == uid) {
            setActiveUser(null);
        }
    }

    public synchronized void removeByPuid(String puid) {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                userStatuses.remove(i);
                break;
            }
        }
        for (int i = removedStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = removedStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                removedStatuses.remove(i);
                break;
            }
        }
    }

    public synchronized UserStatusData addByUid(int uid) {
        // A uid of 0 is rejected. With no account puid, selfUid is 0, so ensureSelfLoaded then
        // adds nothing.
        if (uid == 0) {
            return null;
        }
        UserStatusData userStatusData = getStatusByUid(uid);
        LessonOnlineManager.logEvent("UserStatusManager-------addUserStatusData1---------userId====" + uid);
        LogManager.getInstance().i("onlineCourse", "addUserStatusData1====size" + userStatuses.size());
        if (userStatusData == null) {
            LogManager.getInstance().i("onlineCourse", "addUserStatusData1====" + uid);
            final String puid = uid + "";
            // removed找一下，找到直接加到上面去
            userStatusData = findRemovedByUid(uid);
            // A revived entry is added back to userStatuses but also stays in removedStatuses
            // until removeByUid or removeByPuid drops it.
            if (userStatusData == null) {
                LogManager.getInstance().i("onlineCourse", "addUserStatusData1====null");
                userStatusData = new UserStatusData();
                userStatusData.setUid(uid);
                userStatusData.setPuid(puid);
            }
            // Role and member are rebuilt for both revived and new entries, and the contacts
            // lookup runs while the lock is held. Nothing is posted, so callers post or schedule a
            // refresh themselves.
            userStatusData.setRole(getRoleByPuid(puid));
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatuses.add(userStatusData);
        }
        return userStatusData;
    }

    public static boolean isHostRole(MeetRole role) {
        // Unlike isManagerRole, this does not count ASSISTANT as a host.
        return (role == MeetRole.CREATOR || role == MeetRole.TEACHER);
    }

    public synchronized void backupAndRefresh() {
        LogManager.getInstance().i("onlineCourse", "clear");
        // The previous backup is replaced rather than merged, and then the self entry is queued to
        // be added again.
        removedStatuses.clear();
        removedStatuses.addAll(userStatuses);
        userStatuses.clear();
        // userStatuses is empty at this point, so a self add is always scheduled.
        ensureSelfLoaded();
    }

    public synchronized void backupAll() {
        LogManager.getInstance().i("onlineCourse", "clear");
        // Same as backupAndRefresh, but the roster is left empty, self included.
        removedStatuses.clear();
        removedStatuses.addAll(userStatuses);
        userStatuses.clear();
    }

    public synchronized UserStatusData getStatusByUid(int uid) {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }

    public synchronized UserStatusData removeStatus(int uid, int status) {
        UserStatusData usd = getStatusByUid(uid);
        // Posts only when the entry's removeStatus returns true. A missing uid returns null
        // without a post.
        if (usd != null && usd.removeStatus(status)) {
            postStatuses();
        }
        return usd;
    }

    public LessonMember buildMemberFromContact(ContactPersonInfo contact) {
        if (contact == null) {
            return null;
        }
        LessonMember member = new LessonMember();
        member.setPuid(contact.getPuid());
        if (contact != null) {
            member.setRole(getRoleByPuid(contact.getPuid()));
            member.setUsername(contact.getShowName());
            member.setPic(contact.getPic());
            member.setAudioOff(0);
            member.setVideoOff(0);
        } else {
            member.setUsername(contact.getPuid());
        }
        return member;
    }

    public static boolean isManagerRole(MeetRole role) {
        return (role == MeetRole.CREATOR || role == MeetRole.TEACHER || role == MeetRole.ASSISTANT);
    }

    public synchronized void addStatusData(final UserStatusData userStatusData) {
        if (userStatusData == null) {
            return;
        }
        LessonOnlineManager.logEvent("UserStatusManager-------addUserStatusData2---------userId====" + userStatusData.mUid);
        LogManager.getInstance().i("onlineCourse", "addUserStatusData2=======userStatusData---" + userStatusData.mUid);
        LogManager.getInstance().i("onlineCourse", "addUserStatusData2=======size---" + this.userStatuses.size());
        // contains relies on UserStatusData equality. An entry already present is left as it is,
        // with no lookup.
        if (!this.userStatuses.contains(userStatusData)) {
            // add之前查询聊天室成员 有数据的话再加入
            if (userStatusData.mUid <= 0) {
                // Entries without a positive uid are dropped before any lookup.
                return;
            }
            final String puid = userStatusData.mUid + "";
            if (TextUtils.isEmpty(puid)) {
                return;
            }

            // The method returns before the entry is in the list. The entry joins only when the
            // lookup completes, and an error or a null member means it is never added.
            TaskExecutor.getInstance().submit(new BackgroundTask<LessonMember>() {

                @Override
                public LessonMember doInBackground() {
                    return buildLessonMember(puid);
                }
            }).execute(new TaskCallback<LessonMember>() {

                @Override
                public void onComplete(LessonMember member) {
                    if (member == null) {
                        return;
                    }

                    // The uid may have been added by another path while the lookup ran. In that
                    // case the existing entry is updated instead of adding a duplicate, and it
                    // adopts this entry's view only if it has none.
                    // The check and the add hold the manager's lock, as the other paths do.
                    synchronized (UserStatusManager.this) {
                        UserStatusData oldUsd = UserStatusManager.getInstance().getStatusByUid(userStatusData.mUid);
                        if (oldUsd != null) {
                            oldUsd.setLessonMember(member);
                            oldUsd.setRole(getRoleByPuid(puid));
                            if (oldUsd.mView == null) {
                                ViewGroup view = userStatusData.mView;
                                if (view != null) {
                                    oldUsd.mView = view;
                                }
                            }
                        } else {
                            userStatusData.setLessonMember(member);
                            // Posts no update.
                            UserStatusManager.this.userStatuses.add(userStatusData);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    public synchronized void updateRole(String puid, MeetRole targetRole) {

        LogManager.getInstance().i("UserStatusManager", "updateUserStatusRole .." + targetRole.ordinal());
        // A puid that is not numeric becomes -1 and is ignored. Nothing changes unless the uid
        // already has a roster entry.
        int userId = NumberUtil.parseInt(puid, -1);
        if (userId < 0) {
            return;
        }
        UserStatusData statusData = getStatusByUid(userId);
        if (statusData != null) {
            RoleEntry roleEntry = null;
            for (RoleEntry e : roleEntries) {
                if (TextUtils.equals(e.getPuid(), puid)) {
                    roleEntry = e;
                    break;
                }
            }
            // Manager roles are stored in roleEntries. Moving a user to any other role removes
            // their entry, so later lookups fall back to SPECTATOR or STUDENT.
            if (isManagerRole(targetRole)) {
                if (roleEntry == null) {
                    roleEntry = new RoleEntry();
                    roleEntry.setPuid(puid);
                    roleEntry.setRole(targetRole);
                    roleEntries.add(roleEntry);
                } else {
                    roleEntry.setRole(targetRole);
                }

            } else if (roleEntry != null) {
                roleEntries.remove(roleEntry);
            }
            // The entry takes targetRole directly. A listed spectator given STUDENT therefore
            // shows STUDENT until refreshRoles derives SPECTATOR again.
            statusData.setRole(targetRole);
            postStatuses();
        }
    }

    public synchronized void ensureSelfLoaded() {
        if (getSelfStatus() == null) {
            // addByUid runs on a background thread and waits there until the manager lock is free.
            // The task returns nothing, and no callback is attached.
            TaskExecutor.getInstance().submit(new BackgroundTask<UserStatusData>() {
                @Override
                public UserStatusData doInBackground() {
                    addByUid(selfUid);
                    return null;
                }
            }).execute();
        }
    }

    public synchronized UserStatusData appendStatus(int uid, int status) {
        UserStatusData usd = getStatusByUid(uid);
        // Posts only when the entry's appendStatus returns true.
        if (usd != null && usd.appendStatus(status)) {
            postStatuses();
        }
        return usd;
    }

    /**
     * Matches an audio-volume report to roster entries in two passes. The first pass replaces uid
     * 0 with selfUid, tracks maxVolume and, with fromCurrentChannel, adds unknown speakers. The
     * second pass clears the volume info on every entry and attaches the matching speaker's info.
     * The speaker objects themselves are modified in place when uid 0 is replaced.
     */
    public synchronized void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, boolean fromCurrentChannel) {
        boolean changed = false;
        // A copy is taken so matched speakers can be removed without touching the caller's array.
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakList = new ArrayList<>(Arrays.asList(speakers));
        if (!speakList.isEmpty()) {
            for (int i = 0; i < speakList.size(); ++i) {
                IRtcEngineEventHandler.AudioVolumeInfo speakerInfo = speakList.get(i);
                // 跳过虚拟uid
                if (isVirtualUid(speakerInfo.uid)) {
                    // Virtual uids are not added and do not count toward maxVolume. They stay in
                    // the list, though, and can still match an entry in the second pass.
                    continue;
                }
                // uid为0表示自己
                if (speakerInfo.uid == 0) {
                    speakerInfo.uid = selfUid;
                }

                // Example: with maxVolume at 80, a local report of 120 raises it to 120, while a
                // report of 60 leaves it at 80.
                if (speakerInfo.uid == selfUid && speakerInfo.volume > maxVolume) {
                    maxVolume = speakerInfo.volume;
                }

                // With fromCurrentChannel set, any speaker not yet listed is added. changed records
                // whether the list grew, because addByUid returns the entry either way.
                if (fromCurrentChannel) {
                    int id = speakerInfo.uid;

                    int oldSize = UserStatusManager.getInstance().getUserStatuses().size();
                    UserStatusManager.getInstance().addByUid(id);
                    if (!changed) {
                        changed = oldSize != UserStatusManager.getInstance().getUserStatuses().size();
                    }
                }
            }
        }
        // Every entry's volume info is reset first, so anyone missing from this report shows none.
        for (int i = userStatuses.size() - 1; i >= 0; --i) {
            UserStatusData userStatusData = userStatuses.get(i);
            userStatusData.setAudioVolumeInfo(null);
            for (int k = 0; k < speakList.size(); ++k) {
                IRtcEngineEventHandler.AudioVolumeInfo spk = speakList.get(k);
                if (spk.uid == 0) {
                    spk.uid = selfUid;
                }
                if (userStatusData.mUid == spk.uid) {
                    // Status 2 on the local user makes the engine mute local audio again and
                    // leaves that entry's volume info unset. The continue keeps scanning the
                    // remaining speakers.
                    if (userStatusData.containStatus(2)) {
                        if (spk.uid == selfUid) {
                            LessonOnlineManager.getInstance(AppContext.getContext()).muteLocalAudio(true, false);
                            continue;
                        } else {
                            // Example: status 2 set 6 s ago gives 6000 > 5000, so it is removed,
                            // changed becomes true and a post follows. Set 3 s ago, the status
                            // stays.
                            long chatTime = userStatusData.getStatusChangeTime(2, true);
                            // 状态变化超过5秒后移除该状态
                            if (System.currentTimeMillis() - chatTime > 5000 && userStatusData.removeStatus(2)) {
                                changed = true;
                            }
                        }
                    }
                    userStatusData.setAudioVolumeInfo(spk);
                    // Removing the matched speaker stops it from matching another entry with the
                    // same uid.
                    speakList.remove(k);
                    break;
                }
            }
        }
        // A single post covers both added speakers and removed status codes.
        if (changed) {
            postStatuses();
        }
    }

    // 计划刷新一次，可能延迟
    public void refreshDelayed(long time) {
        LogManager.getInstance().getLogger().i("UserStatusManager", "refreshDelay.." + time);
        // A pending refresh is replaced, so bursts collapse into one post. For example, calls with
        // 500 at t=0 and at t=300 post once, at about t=800.
        refreshHandler.removeMessages(MSG_REFRESH);
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, time);
    }

    public synchronized UserStatusData updateFromSubscriber(SubscriberInfo subscriber, Context context) {
        if (subscriber == null) {
            return null;
        }
        // A user id that is not numeric becomes -1 and the snapshot is ignored.
        int userId = NumberUtil.parseInt(subscriber.getUserId(), -1);
        if (userId < 0) {
            return null;
        }
        UserStatusData usd = getStatusByUid(userId);
        String puid = userId + "";
        // An unknown uid is revived from removedStatuses or created, then given a member built
        // while the lock is held. Known entries keep their existing member.
        if (usd == null) {
            usd = findRemovedByUid(userId);
            if (usd == null) {
                usd = new UserStatusData();
                usd.setUid(userId);
                usd.setPuid(puid);
            }
            usd.setLessonMember(buildLessonMember(puid));
            userStatuses.add(usd);
        }
        // Audio off maps to status 2, video off to status 1 and sharing to status 4. Each code is
        // appended or removed to mirror the snapshot.
        if (subscriber.isAudioOn()) {
            usd.removeStatus(2);
        } else {
            usd.appendStatus(2);
        }

        if (subscriber.isVideoOn()) {
            // A user with video on gets a RelativeLayout placeholder built from the given context
            // if the entry has no view yet. An existing view is reused.
            if (usd.mView == null) {
                usd.mView = new RelativeLayout(context);
            }
            usd.removeStatus(1);
        } else {
            usd.appendStatus(1);
        }
        if (subscriber.isSharing()) {
            usd.appendStatus(4);
        } else {
            usd.removeStatus(4);
        }
        usd.setEnableSubscriberAudio(subscriber.getEnableSubscriberAudio());
        usd.setEnableSubscriberVideo(subscriber.getEnableSubscriberVideo());
        usd.setEnableSubscriberShare(subscriber.getEnableSubscriberShare());
        // The role is derived again on every call. Nothing is posted, so the caller refreshes.
        usd.setRole(getRoleByPuid(puid));
        return usd;
    }

    public static boolean isOrdinaryRole(MeetRole role) {
        // Everything outside the manager set counts as ordinary, SPECTATOR and STUDENT included.
        return (role != MeetRole.CREATOR && role != MeetRole.TEACHER && role != MeetRole.ASSISTANT);
    }

    /**
     * 是否可以管理目标人员
     *
     * @param thisData  管理者数据
     * @param thatData  目标人员数据
     */
    public static boolean canControlData(UserStatusData thisData, UserStatusData thatData) {
        // If either side is null, no control is granted.
        return thisData != null && thatData != null && canControlRole(thisData.getRole(), thatData.getRole());
    }

    /**
     * 是否可以管理目标人员
     *
     * @param thisRole  管理者角色
     * @param thatRole  目标人员角色
     */
    public static boolean canControlRole(MeetRole thisRole, MeetRole thatRole) {
        LogManager.getInstance().getLogger().i(TAG, "canControlThis = " + thisRole.ordinal() + " role = " + thatRole.ordinal());
        // Control only runs downward: an assistant over ordinary roles, and a creator or teacher
        // over ordinary roles and assistants. Example: TEACHER over ASSISTANT gives true,
        // ASSISTANT over TEACHER gives false, TEACHER over CREATOR gives false, and ordinary roles
        // control no one.
        boolean canControl = false;
        if (isOrdinaryRole(thisRole)) {
            canControl = false;
        }
        if (thisRole == MeetRole.ASSISTANT && isOrdinaryRole(thatRole)) {
            canControl = true;
        }
        if (isHostRole(thisRole) && (isOrdinaryRole(thatRole) || thatRole == MeetRole.ASSISTANT)) {
            canControl = true;
        }
        LogManager.getInstance().i(TAG, "canControlThis = " + canControl);
        return canControl;
    }
}
