/*
 * Holds one conference member's mutable state and reports changes through a LiveData that always
 * receives the whole object. Flag changes go through appendStatus and removeStatus. These update
 * the bit set and the per-flag timestamp under the object's lock, then post outside it. The role
 * and volume setters post too, while puid, member info, video stats and the subscriber switches
 * change silently. Timestamps fall back to joinTime, so a flag never touched reports the moment
 * the entry was created.
 */
package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetRole;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * One lesson member's live state: uid and puid, role, member info, the container of the member's
 * video (mView), the last audio volume and video stats, and a set of status flags:
 * 1 video off, 2 audio off, 4 sharing the screen, 8 in a call. Each flag's last add and last
 * removal are timed. Every change of flags, role or volume is posted to {@link #getLiveDataStatus()}.
 * Two entries are equal when their uids are.
 */
public class UserStatusData {
    public int mUid;
    public ViewGroup mView;

    private String puid;
    private MeetRole role;
    private LessonMember lessonMember;
    /**
     * Bit set of the status flags, read and written only inside this object's lock by the flag
     * methods.
     */
    private int status;
    /**
     * Fixed when the object is built, whichever constructor runs, and returned for any flag with
     * no recorded change.
     */
    private final long joinTime = System.currentTimeMillis();
    /**
     * Keyed by the exact flag value passed in, so a combined mask such as 3 gets its own entry
     * rather than updating the entries for 1 and 2.
     */
    private final Map<Integer, Long> addedTimes = new HashMap<>();
    private final Map<Integer, Long> removedTimes = new HashMap<>();
    private IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;
    private IRtcEngineEventHandler.RemoteVideoStats videoStats;
    private boolean enableSubscriberAudio;
    private boolean enableSubscriberVideo;
    private boolean enableSubscriberShare;
    private final MutableLiveData<UserStatusData> liveDataStatus = new MutableLiveData<>();

    public UserStatusData() {
    }

    /**
     * An entry for the uid whose video shows in the given container; the uid is the puid too.
     */
    public UserStatusData(int uid, ViewGroup view) {
        mUid = uid;
        puid = String.valueOf(uid);
        mView = view;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public MeetRole getRole() {
        return role;
    }

    public void setRole(MeetRole role) {
        this.role = role;
        // Posts even when the role is unchanged, so observers see every call.
        changed();
    }

    public LessonMember getLessonMember() {
        return lessonMember;
    }

    public void setLessonMember(LessonMember lessonMember) {
        // Unlike setRole, this does not post a change, so observers learn of new member info only
        // with the next posted change.
        this.lessonMember = lessonMember;
    }

    public synchronized boolean containStatus(int flag) {
        return (status & flag) != 0;
    }

    /**
     * Sets the flag; true when it was not set before.
     */
    public boolean appendStatus(int flag) {
        synchronized (this) {
            // With a mask of several bits, this returns false only when all of them are already
            // set. For example, status 1 with flag 3 adds bit 2, leaves status 3, and records the
            // time under key 3.
            if ((status & flag) == flag) {
                return false;
            }
            status |= flag;
            addedTimes.put(flag, System.currentTimeMillis());
        }
        // Posted after the lock is released; postValue delivers to observers later on the main
        // thread anyway.
        changed();
        return true;
    }

    /**
     * Clears the flag; true when it was set before.
     */
    public boolean removeStatus(int flag) {
        synchronized (this) {
            // Returns false only when none of the bits are set. For example, status 1 with flag 3
            // clears bit 1, returns true, and records the time under key 3.
            if ((status & flag) == 0) {
                return false;
            }
            status &= ~flag;
            removedTimes.put(flag, System.currentTimeMillis());
        }
        changed();
        return true;
    }

    /**
     * When the flag was last set (added true) or last cleared (added false); the join time when it
     * never was.
     */
    public synchronized long getStatusChangeTime(int flag, boolean added) {
        // Looks up the exact flag value, so a time recorded under mask 3 is not found when asking
        // for flag 1.
        Long time = (added ? addedTimes : removedTimes).get(flag);
        return time == null ? joinTime : time;
    }

    /**
     * When the video was last turned off (flag 1 set).
     */
    public long getVideoStopTime() {
        // Gives the last add time even after flag 1 was removed again, and joinTime when it was
        // never added.
        return getStatusChangeTime(1, true);
    }

    /**
     * When this entry was made, i.e. when the member came in.
     */
    public long getJoinTime() {
        return joinTime;
    }

    public IRtcEngineEventHandler.AudioVolumeInfo getAudioVolumeInfo() {
        return audioVolumeInfo;
    }

    /**
     * The member's volume in the last report, or null when the member was not in it.
     */
    public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo) {
        this.audioVolumeInfo = audioVolumeInfo;
        // Posts on every call, including when the value is null.
        changed();
    }

    public void setVideoStats(IRtcEngineEventHandler.RemoteVideoStats videoStats) {
        // Stored without posting a change.
        this.videoStats = videoStats;
    }

    public void setEnableSubscriberAudio(boolean enableSubscriberAudio) {
        this.enableSubscriberAudio = enableSubscriberAudio;
    }

    public void setEnableSubscriberVideo(boolean enableSubscriberVideo) {
        this.enableSubscriberVideo = enableSubscriberVideo;
    }

    public void setEnableSubscriberShare(boolean enableSubscriberShare) {
        this.enableSubscriberShare = enableSubscriberShare;
    }

    /**
     * Gets this entry after each change; posted, so it may come from any thread.
     */
    public LiveData<UserStatusData> getLiveDataStatus() {
        return liveDataStatus;
    }

    private void changed() {
        // postValue keeps only the latest pending value, but that value is always this same
        // object, so observers of collapsed posts still see its newest state.
        liveDataStatus.postValue(this);
    }

    @Override
    public boolean equals(Object o) {
        // Only mUid is compared, so entries for the same uid with different views or flags are
        // equal. Keep mUid unchanged while the entry sits in a hash-based collection, since
        // hashCode follows it.
        return this == o || (o instanceof UserStatusData && ((UserStatusData) o).mUid == mUid);
    }

    @Override
    public int hashCode() {
        return mUid;
    }
}
