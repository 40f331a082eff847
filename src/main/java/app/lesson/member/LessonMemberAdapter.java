/*
 * Shows lesson members in a RecyclerView with three modes: full, simple and search. In full mode,
 * updates from UserStatusManager's status LiveData replace allMembers and bump refreshTick. A
 * main-thread Handler loop then copies allMembers into displayList, sorts it and notifies the list
 * on ticks one second apart. Simple mode builds placeholder rows through a background task, using
 * role entries and contacts that have no live status. Search mode stops the loop and keeps only
 * members whose username contains the keyword. Each row binds its name, role label, controls and
 * avatar, observes contact info and its own status LiveData, and sends mic, camera and
 * screen-share actions to LessonOnlineManager; context is cast to both LifecycleOwner and
 * Activity, so it must be both.
 */
package app.lesson.member;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.log.LogManager;
import app.contacts.data.dao.ContactsDao;
import app.contacts.data.repository.ContactRepository;
import app.contacts.ui.PersonInfoIntents;
import app.util.task.BackgroundTask;
import app.util.task.TaskCallback;
import app.util.task.TaskExecutor;
import app.lesson.member.model.RoleEntry;
import app.ui.view.ViewEnableUtil;
import base.util.ImageLoader;
import base.util.NumberUtil;
import app.core.util.toast.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonMemberAdapter extends RecyclerView.Adapter<LessonMemberAdapter.MemberViewHolder> {

    /**
     * Rows currently shown, in sorted order; getItemCount, getItem and binding read only this
     * list.
     */
    private List<UserStatusData> displayList = new ArrayList<>();
    /**
     * Latest snapshot that the next tick or rebuild copies into displayList; after filterMembers
     * it holds only the matches.
     */
    private List<UserStatusData> allMembers = new ArrayList<>();
    private MemberCountListener memberCountListener;
    /**
     * Contacts that simple mode turns into extra rows and that updateMemberCount counts when they
     * have no live status. It must not be null, since both loops iterate over it.
     */
    private List<ContactPersonInfo> contacts = new ArrayList<>();
    private Context context;
    /**
     * Boxed, so a null passed to setSearchMode fails when it is unboxed in the if checks.
     */
    private Boolean searchMode = false;
    /**
     * Search text; null until setKeyword is called, and set to empty when search mode ends.
     */
    private String keyword;
    /**
     * -1 means the refresh loop is idle, 0 means it runs with nothing pending, and a positive
     * value counts live updates since the last tick. Example: three updates within one second
     * leave it at 3, and the next tick does a single refresh and resets it to 0.
     */
    private long refreshTick = -1;
    /**
     * When true, rows come from refreshMembers placeholders and rows hide the mic and camera
     * controls.
     */
    private boolean simpleMode = false;
    private EmptyStateListener emptyStateListener;
    /**
     * getSelfStatus() taken at the last live update. Rows use it to decide which controls are
     * enabled.
     */
    private UserStatusData selfStatus;
    /**
     * Built on the first sortMembers call and reused by every later sort.
     */
    private Comparator<UserStatusData> comparator;
    public static final int MSG_REFRESH = 1008;
    /**
     * Bound to the main looper, so the list changes and notifyDataSetChanged in each tick run on
     * the UI thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The loop ends with the screen: a tick after its destroy schedules no other.
            if (((LifecycleOwner) context).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
            if (msg.what == MSG_REFRESH) {
                // Only ticks with pending updates rebuild the list; a tick at 0 falls through to
                // the reschedule below.
                if (refreshTick > 0) {
                    // Marks the pending updates as consumed before the rebuild, so updates
                    // arriving later count toward the next tick.
                    refreshTick = 0;
                    LogManager.getInstance().i(logTag, "-----handleMessage----");
                    if (simpleMode) {
                        // Returns before the reschedule at the end, so this tick queues no further
                        // tick; refreshMembers(true) leaves refreshTick at 0.
                        refreshMembers(true);
                        return;
                    } else {
                        displayList.clear();
                        displayList.addAll(allMembers);
                        // Reports the number of role entries and contacts without a live status,
                        // not the size of displayList.
                        updateMemberCount();
                        // When every sort attempt fails, the list is not notified and no further
                        // tick is scheduled; the next live update starts the loop again.
                        if (!sortMembers()) {
                            refreshTick = -1;
                            return;
                        }
                        notifyDataSetChanged();
                    }
                }
            }
            // Reached by every tick that did not return early, including ticks with nothing to do,
            // which keeps the loop alive while the screen lasts.
            sendEmptyMessageDelayed(MSG_REFRESH, 1000);
        }
    };

    /**
     * Tag passed to LogManager for every log line in the adapter and its rows.
     */
    private String logTag = LessonMemberAdapter.class.getSimpleName();

    /**
     * Subscribes to the shared status LiveData for as long as context lives. LiveData delivers
     * each list on the main thread, which is the same thread the refresh Handler uses.
     */
    public LessonMemberAdapter(Context context) {
        this.context = context;
        UserStatusManager.getInstance().getStatusLiveData().observe((LifecycleOwner) context, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusData) {
                // In search mode each update is filtered at once, bypassing the one second loop.
                // Simple mode searches its placeholder rows, which live updates do not replace.
                if (searchMode) {
                    if (!simpleMode) filterMembers(keyword, userStatusData);
                    return;
                }
                // Only allMembers is replaced here; displayList stays as it is until the next tick
                // copies this snapshot.
                allMembers.clear();
                allMembers.addAll(userStatusData);
                selfStatus = UserStatusManager.getInstance().getSelfStatus();
                // Without a self status, the screen shows a toast and finishes, and no tick is
                // scheduled.
                if (selfStatus == null) {
                    ToastUtil.show(LessonMemberAdapter.this.context, "加载成员列表失败！");
                    ((Activity) LessonMemberAdapter.this.context).finish();
                    return;
                }
                if (emptyStateListener != null) {
                    emptyStateListener.onEmptyStateChanged(false);
                }
                // An idle loop is started with an immediate tick; while it runs, the update is
                // only counted and the next tick picks it up.
                if (refreshTick == -1) {
                    refreshTick = 1;
                    refreshHandler.sendEmptyMessage(MSG_REFRESH);
                } else {
                    refreshTick++;
                }
            }
        });
    }

    public void setEmptyStateListener(EmptyStateListener listener) {
        this.emptyStateListener = listener;
    }

    public void setMemberCountListener(MemberCountListener listener) {
        this.memberCountListener = listener;
    }

    /**
     * Turning simple mode on starts a background rebuild of placeholder rows. Turning it off
     * reloads the live statuses at once, sorts them and resets the loop to idle, so the next live
     * update starts it again.
     */
    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        if (this.simpleMode)
            refreshMembers(false);
        else {
            displayList.clear();
            allMembers.clear();
            allMembers.addAll(UserStatusManager.getInstance().getUserStatuses());
            displayList.addAll(allMembers);
            updateMemberCount();
            sortMembers();
            if (emptyStateListener != null) {
                emptyStateListener.onEmptyStateChanged(false);
            }
            // Drops any queued tick before marking the loop idle, so two tick chains never run at
            // once.
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshTick = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy; simple mode rebuilds its rows from it,
     * while full mode only recounts.
     */
    public void setContacts(List<ContactPersonInfo> contacts) {
        this.contacts = contacts;
        if (simpleMode) refreshMembers(false);
        else updateMemberCount();
    }

    /**
     * Entering search mode empties both lists and stops the loop, leaving the screen empty until
     * setKeyword or a live update filters. Leaving it clears the keyword and reloads the rows the
     * same way setSimpleMode does.
     */
    public void setSearchMode(Boolean enable) {
        LogManager.getInstance().i(logTag, "-----setSearchMode----");
        this.searchMode = enable;
        if (searchMode) {
            displayList.clear();
            allMembers.clear();
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshTick = -1;
            notifyDataSetChanged();
        } else {
            // Set before the reload, so a later filter starts with no keyword.
            keyword = "";
            if (simpleMode)
                refreshMembers(false);
            else {
                displayList.clear();
                allMembers.clear();
                allMembers.addAll(UserStatusManager.getInstance().getUserStatuses());
                displayList.addAll(allMembers);
                updateMemberCount();
                sortMembers();
                if (emptyStateListener != null) {
                    emptyStateListener.onEmptyStateChanged(false);
                }
                refreshHandler.removeMessages(MSG_REFRESH);
                refreshTick = -1;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Outside search mode the keyword is only stored; it is first used once search mode is on.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (searchMode) {
            if (simpleMode)
                refreshMembers(false);
            else
                filterMembers(keyword, UserStatusManager.getInstance().getUserStatuses());
        }
    }

    /**
     * Keeps members whose username contains keyword, using case-sensitive String.contains, then
     * replaces both lists with the matches and sorts them. Example: keyword "an" over usernames
     * Anna, Dan and Bob keeps only Dan. A null or empty keyword matches nothing but reports a
     * not-empty state, so the list shows no rows without the empty view.
     */
    public void filterMembers(String keyword, List<UserStatusData> members) {
        if (members == null) return;
        List<UserStatusData> temp = new ArrayList<>();
        List<UserStatusData> list = new ArrayList<>(members);
        if (!list.isEmpty()) {
            for (UserStatusData data : list) {
                // A row without a LessonMember has no username to match, so it is skipped.
                if (data.getLessonMember() == null) continue;
                String name = data.getLessonMember().getUsername();
                if (!TextUtils.isEmpty(keyword) && name.contains(keyword)) {
                    temp.add(data);
                }
            }
        }

        // The empty state is shown only when a real keyword found no match.
        if (!TextUtils.isEmpty(keyword) && temp.isEmpty()) {
            if (emptyStateListener != null) {
                emptyStateListener.onEmptyStateChanged(true);
            }
        } else {
            if (emptyStateListener != null) {
                emptyStateListener.onEmptyStateChanged(false);
            }
        }

        displayList.clear();
        allMembers.clear();
        allMembers.addAll(temp);
        displayList.addAll(allMembers);
        sortMembers();
        // Search results don't follow the loop: it is stopped and marked idle, and each later live
        // update filters again directly.
        refreshHandler.removeMessages(MSG_REFRESH);
        refreshTick = -1;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside displayList.
     */
    public UserStatusData getItem(int position) {
        return displayList == null ? null : displayList.get(position);
    }

    @Override
    public int getItemCount() {
        return displayList == null ? 0 : displayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LessonMemberAdapter.MemberViewHolder holder, int position) {
        UserStatusData data = displayList.get(position);
        holder.setUserStatusData(data);
    }

    /**
     * Builds placeholder rows for members with no live status. Role entries come first, each
     * filled from the stored contact when one is found or from the bare puid. Contacts come next.
     * The list is cleared and notified first, so it shows empty until the task completes. A puid
     * found in both sources gives two rows, since neither loop checks the other.
     */
    private void refreshMembers(boolean updateUi) {
        displayList.clear();
        notifyDataSetChanged();

        TaskExecutor.getInstance().submit(new BackgroundTask<ArrayList<UserStatusData>>() {

            @Override
            public ArrayList<UserStatusData> doInBackground() {
                ArrayList<UserStatusData> lessonMembers = new ArrayList<>();
                List<RoleEntry> roleEntries = UserStatusManager.getRoleEntries();
                for (RoleEntry entry : roleEntries) {
                    // A member already present in the live status list is skipped; only absent
                    // members become placeholder rows.
                    if (UserStatusManager.getInstance().getStatusByUid(NumberUtil.parseInt(entry.getPuid())) == null) {
                        ContactPersonInfo contact = ContactsDao.getInstance(context).findByPuid(entry.getPuid());
                        UserStatusData userStatusData = new UserStatusData();
                        if (contact != null) {
                            userStatusData.mUid = NumberUtil.parseInt(contact.getPuid());
                            userStatusData.setRole(UserStatusManager.getRoleByPuid(contact.getPuid()));
                            userStatusData.setPuid(contact.getPuid());
                            LessonMember lessonMember = new LessonMember();
                            lessonMember.setUsername(contact.getShowName());
                            lessonMember.setPic(contact.getPic());
                            lessonMember.setPuid(contact.getPuid());
                            lessonMember.setName(contact.getName());
                            lessonMember.setAudioOff(0);
                            lessonMember.setVideoOff(0);
                            userStatusData.setLessonMember(lessonMember);
                        } else {
                            // With no stored contact, the puid is used as both username and name,
                            // and the picture is empty.
                            userStatusData.mUid = NumberUtil.parseInt(entry.getPuid());
                            userStatusData.setRole(UserStatusManager.getRoleByPuid(entry.getPuid()));
                            userStatusData.setPuid(entry.getPuid());
                            LessonMember lessonMember = new LessonMember();
                            lessonMember.setUsername(entry.getPuid());
                            lessonMember.setPic("");
                            lessonMember.setPuid(entry.getPuid());
                            lessonMember.setName(entry.getPuid());
                            lessonMember.setAudioOff(0);
                            lessonMember.setVideoOff(0);
                            userStatusData.setLessonMember(lessonMember);
                        }
                        lessonMembers.add(userStatusData);
                    }
                }

                // Contacts are checked against live statuses only, not against the rows built from
                // role entries above.
                for (ContactPersonInfo personInfo : contacts) {
                    if (UserStatusManager.getInstance().getStatusByUid(NumberUtil.parseInt(personInfo.getPuid())) == null) {
                        UserStatusData userStatusData = new UserStatusData();
                        userStatusData.mUid = NumberUtil.parseInt(personInfo.getPuid());
                        userStatusData.setRole(UserStatusManager.getRoleByPuid(personInfo.getPuid()));
                        userStatusData.setPuid(personInfo.getPuid());
                        LessonMember lessonMember = new LessonMember();
                        lessonMember.setUsername(personInfo.getShowName());
                        lessonMember.setPic(personInfo.getPic());
                        lessonMember.setPuid(personInfo.getPuid());
                        lessonMember.setName(personInfo.getName());
                        lessonMember.setAudioOff(0);
                        lessonMember.setVideoOff(0);
                        userStatusData.setLessonMember(lessonMember);
                        lessonMembers.add(userStatusData);
                    }
                }
                return lessonMembers;
            }
        }).observe((LifecycleOwner) context, new TaskCallback<ArrayList<UserStatusData>>() {
            @Override
            public void onComplete(ArrayList<UserStatusData> userStatusDataList) {
                // A null result leaves the cleared list empty.
                if (userStatusDataList == null)
                    return;
                // If search mode was turned on while the task ran, the result is filtered by
                // keyword instead of shown whole.
                if (searchMode) {
                    filterMembers(keyword, userStatusDataList);
                    return;
                }
                displayList.clear();
                allMembers.clear();
                allMembers.addAll(userStatusDataList);
                displayList.addAll(allMembers);
                // This count equals what updateMemberCount reports for the same data, because both
                // count the same absent role entries and contacts.
                if (memberCountListener != null) {
                    memberCountListener.onMemberCountChanged(displayList.size());
                }
                sortMembers();
                // The tick path passes true and leaves the loop state alone; other callers pass
                // false, which cancels any queued tick and marks the loop idle.
                if (updateUi) {
                    notifyDataSetChanged();
                } else {
                    refreshTick = -1;
                    refreshHandler.removeMessages(MSG_REFRESH);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Counts role entries and contacts that have no live status, the same rows refreshMembers
     * would build. Example: 3 role entries with 1 live, plus 2 contacts with none live, reports 2
     * + 2 = 4. A puid present in both lists counts twice.
     */
    private void updateMemberCount() {
        int count = 0;
        List<RoleEntry> roleEntries = UserStatusManager.getRoleEntries();
        for (RoleEntry entry : roleEntries) {
            if (UserStatusManager.getInstance().getStatusByUid(NumberUtil.parseInt(entry.getPuid())) == null) {
                count++;
            }
        }

        for (ContactPersonInfo personInfo : contacts) {
            if (UserStatusManager.getInstance().getStatusByUid(NumberUtil.parseInt(personInfo.getPuid())) == null) {
                count++;
            }
        }
        if (memberCountListener != null) {
            memberCountListener.onMemberCountChanged(count);
        }
    }

    /**
     * Sorts displayList in place and returns whether a sort finished. The comparator puts the
     * user's own row first, then rows without status 1, then orders by role value, status 4,
     * status 2 and the change times. Example: a row without status 1 and role value 2 comes before
     * a row with status 1 and role value 0, because status 1 is checked before role.
     */
    private boolean sortMembers() {
        if (comparator == null) {
            comparator = (o1, o2) -> {

                //优先排在最前的：自己
                if (o1.getUid() == UserStatusManager.getInstance().selfUid) return -1;
                if (o2.getUid() == UserStatusManager.getInstance().selfUid) return 1;

                //1.开视频的放在前面
                boolean o1VideoStatus = !o1.containStatus(1);
                boolean o2VideoStatus = !o2.containStatus(1);
                if (o1VideoStatus != o2VideoStatus) {
                    return o1VideoStatus ? -1 : 1;

                }


                // Both rows lack status 1. They are ordered by lower role value first, then rows
                // with status 4 first, then rows without status 2 first, then earlier status-2
                // change time, then earlier status-1 change time, then earlier join time.
                if (o1VideoStatus) {
                    if (o1.getRole() != o2.getRole()) {
                        return Integer.compare(o1.getRole().value, o2.getRole().value);
                    } else {
                        boolean o1ShareStatus = !o1.containStatus(4);
                        boolean o2ShareStatus = !o2.containStatus(4);
                        if (o1ShareStatus != o2ShareStatus) {
                            // o2ShareStatus true means o2 lacks status 4, so o1, which has it,
                            // goes first.
                            return o2ShareStatus ? -1 : 1;
                        }

                        o1VideoStatus = !o1.containStatus(2);
                        o2VideoStatus = !o2.containStatus(2);
                        if (o1VideoStatus != o2VideoStatus) {
                            return o1VideoStatus ? -1 : 1;

                        }

                        long o1AudioOnTime = o1.getStatusChangeTime(2, false);
                        long o2AudioOnTime = o2.getStatusChangeTime(2, false);
                        if (o1AudioOnTime != o2AudioOnTime) {
                            return Long.compare(o1AudioOnTime, o2AudioOnTime);
                        }

                        long o1VideoOnTime = o1.getStatusChangeTime(1, false);
                        long o2VideoOnTime = o2.getStatusChangeTime(1, false);
                        if (o1VideoOnTime != o2VideoOnTime) {
                            return Long.compare(o1VideoOnTime, o2VideoOnTime);
                        }

                        long o1JoinTime = o1.getJoinTime();
                        long o2JoinTime = o2.getJoinTime();

                        // 进入时间越长，排在越前
                        return Long.compare(o1JoinTime, o2JoinTime);
                    }
                } else {

                    // Both rows have status 1. They are ordered by role value, status 4 and status
                    // 2 as above; rows without status 2 then compare by status-2 change time, and
                    // the others by join time.
                    if (o1.getRole() != o2.getRole()) {
                        return Integer.compare(o1.getRole().value, o2.getRole().value);
                    } else {
                        boolean o1ShareStatus = !o1.containStatus(4);
                        boolean o2ShareStatus = !o2.containStatus(4);
                        if (o1ShareStatus != o2ShareStatus) {
                            return o2ShareStatus ? -1 : 1;
                        }
                        o1VideoStatus = !o1.containStatus(2);
                        o2VideoStatus = !o2.containStatus(2);
                        if (o1VideoStatus != o2VideoStatus) {
                            return o1VideoStatus ? -1 : 1;
                        }


                        if (o1VideoStatus) {
                            long o1AudioOnTime = o1.getStatusChangeTime(2, false);
                            long o2AudioOnTime = o2.getStatusChangeTime(2, false);
                            return Long.compare(o1AudioOnTime, o2AudioOnTime);

                        } else {
                            long o1JoinTime = o1.getJoinTime();
                            long o2JoinTime = o2.getJoinTime();
                            return Long.compare(o1JoinTime, o2JoinTime);
                        }
                    }
                }
            };
        }
        int count = 0;
        // Retry the sort a few times if it throws.
        boolean success = false;
        int MAX_TRY_COUNT = 5;
        // count++ < 5 lets attempts run with count 0 through 4, so there are at most five sorts;
        // each failure is printed and the next attempt sorts the same list again.
        while (count++ < MAX_TRY_COUNT) {
            try {
                Collections.sort(displayList, comparator);
                success = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    @Override
    public LessonMemberAdapter.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView's layout manager supplies the item's
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_lesson_member_item, null);
        return new MemberViewHolder(view);
    }

    /**
     * Reads simpleMode, selfStatus and context from the adapter at bind time. Rows are recycled, so
     * each bind resets every view and listener it touches.
     */
    @NBSInstrumented
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The member bound to this row; each bind replaces it, and the click handlers and both
         * observers read it.
         */
        private UserStatusData userStatus;
        private TextView nameView;
        private TextView roleView;
        private View avatarLayout;
        private RoundedImageView avatarView;
        private ImageView cameraView;
        private MicStatusView micView;
        private ImageView screenShareView;
        private ViewGroup callLayout;

        /**
         * Contact lookup for the bound member; its observers for context are removed before each
         * new lookup.
         */
        private LiveData<ContactPersonInfo> personLiveData;
        private LiveData<UserStatusData> statusLiveData;
        /**
         * Kept so the next bind can detach this exact observer from statusLiveData.
         */
        private Observer<UserStatusData> statusObserver;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
            avatarLayout = itemView.findViewById(R.id.rl_avatar);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            screenShareView = itemView.findViewById(R.id.iv_screen_share);
            micView = itemView.findViewById(R.id.iv_voice);
            cameraView = itemView.findViewById(R.id.iv_camera);
            callLayout = itemView.findViewById(R.id.rl_call);
        }

        /**
         * Rebinds every view for a new member, since the row may be recycled from another one.
         */
        public void setUserStatusData(UserStatusData userStatusData) {
            LogManager.getInstance().i(logTag, "-----setUserStatusData----");
            this.userStatus = userStatusData;
            boolean isMe = userStatusData.getUid() == UserStatusManager.getInstance().selfUid;

            // Must come after userStatus is assigned above, because loadPersonInfo and appendIcon
            // read that field.
            loadPersonInfo();

            setRole(userStatusData);

            cameraView.setOnClickListener(this);

            micView.setOnClickListener(this);
            // Allowed for the user's own row, or when canControlData allows it for selfStatus.
            // Clicks check again against the self status read at click time.
            boolean capability = isMe || UserStatusManager.canControlData(selfStatus, userStatusData);
            micView.setControllable(capability);
            micView.setUserId(userStatusData.getUid());
            // With status 1 set the row shows the no-camera icon; the status observer keeps the
            // icon in step afterwards.
            if (userStatusData.containStatus(1)) {
                cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
            } else {
                cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
            }

            // Simple mode hides the mic and camera but keeps their listeners set.
            if (simpleMode) {
                micView.setVisibility(View.GONE);
                cameraView.setVisibility(View.GONE);
            } else {
                micView.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.VISIBLE);
            }

            // The camera uses the same enable rule as the mic: the user's own row, or a row
            // canControlData allows.
            ViewEnableUtil.setEnabled(cameraView, isMe || UserStatusManager.canControlData(selfStatus, userStatusData));

            screenShareView.setOnClickListener(this);
            // The screen-share icon appears only for members with status 4, and never in simple
            // mode.
            if (userStatusData.containStatus(4) && !simpleMode) {
                screenShareView.setImageResource(R.mipmap.ic_lesson_member_screen_share_2);
                screenShareView.setVisibility(View.VISIBLE);
            } else {
                screenShareView.setVisibility(View.GONE);
            }
            // Only full mode follows status changes for the avatar; simple mode just clears the
            // background.
            if (!simpleMode) {
                updateAvatarBackground();
            } else {
                avatarLayout.setBackgroundResource(0);
            }


            // The listener captures this bind's data and opens the person info screen for its
            // mUid; the name view below does the same.
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pid = userStatusData.mUid + "";
                    if (!TextUtils.isEmpty(pid)) {
                        Intent intent = PersonInfoIntents.create(v.getContext(), pid);
                        v.getContext().startActivity(intent);
                    }
                }
            });

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pid = userStatusData.mUid + "";
                    if (!TextUtils.isEmpty(pid)) {
                        Intent intent = PersonInfoIntents.create(v.getContext(), pid);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

        /**
         * Builds the role label in order: the self marker, a comma when self has a manager role, a
         * host or assistant label, and then a calling label after a space when status 8 is set.
         * Example: an assistant who is not self and has status 8 reads the assistant label, a
         * space, then the calling label.
         */
        private void setRole(UserStatusData userStatusData) {
            LogManager.getInstance().i(logTag, "-----setRole----");
            boolean isMe = userStatusData.getUid() == UserStatusManager.getInstance().selfUid;

            MeetRole role = userStatusData.getRole();

            // Starts hidden; each branch that adds text shows it again, so a recycled row never
            // keeps an old label.
            roleView.setVisibility(View.GONE);
            StringBuilder roleBuilder = new StringBuilder();
            if (isMe) {
                roleView.setVisibility(View.VISIBLE);
                roleBuilder.append(context.getResources().getString(R.string.course_online_course_me));
                if (UserStatusManager.isManagerRole(role)) {
                    roleBuilder.append(",");
                }
            }
            if (UserStatusManager.isHostRole(role)) {
                roleBuilder.append(context.getResources().getString(R.string.course_online_teacher));
                roleView.setVisibility(View.VISIBLE);
            } else if (role == MeetRole.ASSISTANT) {
                roleBuilder.append(context.getResources().getString(R.string.course_online_assistant));
                roleView.setVisibility(View.VISIBLE);
            }

            if (userStatusData.containStatus(8)) {
                callLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(roleBuilder)) {
                    roleBuilder.append(" ");
                }
                roleBuilder.append(context.getResources().getString(R.string.course_online_calling));
                roleView.setVisibility(View.VISIBLE);
            } else {
                // Hidden only when nothing was added above.
                if (TextUtils.isEmpty(roleBuilder)) {
                    roleView.setVisibility(View.GONE);
                }
                callLayout.setVisibility(View.GONE);
            }

            roleView.setText(roleBuilder.toString());
        }

        /**
         * Spectators get an icon to the right of the name with padding 10; other roles clear both,
         * so a recycled row drops an earlier icon.
         */
        private void appendIcon() {
            LogManager.getInstance().i(logTag, "-----appendIcon()----");
            if (userStatus.getRole() == MeetRole.SPECTATOR) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_audit, 0);
                nameView.setCompoundDrawablePadding(10);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nameView.setCompoundDrawablePadding(0);
            }
        }

        /**
         * Shows a name at once, then updates the avatar and name when the contact lookup answers.
         * The previous lookup's observers are removed first, and the puid checks below drop an
         * answer meant for a member the row no longer shows.
         */
        private void loadPersonInfo() {
            LogManager.getInstance().i(logTag, "-----loadPersonInfo()----");
            final String puid = userStatus.mUid + "";
            if (userStatus.getLessonMember() != null) {
                // The name comes from getName here and is replaced by the contact's show name when
                // the lookup answers.
                nameView.setText(userStatus.getLessonMember().getName());
            } else {
                nameView.setText(puid);
            }
            appendIcon();

            if (personLiveData != null) {
                personLiveData.removeObservers((LifecycleOwner) context);
            }
            personLiveData = ContactRepository.getInstance(context).getPersonInfo(puid);
            personLiveData.observe((LifecycleOwner) context, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contact) {
                    LogManager.getInstance().i(logTag, "-----loadPersonInfo()----onChanged-----");
                    if (contact != null) {
                        if (!TextUtils.equals(contact.getPuid(), userStatus.getPuid()))
                            return;
                        ImageLoader.load(context, contact.getPic(), avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                        if (userStatus.getLessonMember() != null) {
                            // Changes the username on the bound status object, which filterMembers
                            // matches against, so later searches use the contact name.
                            userStatus.getLessonMember().setUsername(contact.getName());
                        } else {
                            LessonMember lessonMember = UserStatusManager.getInstance().buildMemberFromContact(contact);
                            userStatus.setLessonMember(lessonMember);
                        }
                        nameView.setText(contact.getShowName());
                        // The observer removes itself after the first answer, so each bind handles
                        // one lookup result.
                        personLiveData.removeObserver(this);
                    } else {
                        if (!TextUtils.equals(puid, userStatus.getPuid()))
                            return;
                        // With no contact found, the default head portrait and the puid are shown.
                        ImageLoader.load(context, "", avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                        nameView.setText(puid);
                        personLiveData.removeObserver(this);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // On the user's own row, status 2 is toggled locally. For other rows, permission is
            // checked against the current self status rather than the selfStatus field.
            if (v == micView) {
                if (UserStatusManager.getInstance().selfUid == userStatus.getUid()) {
                    // Own mic: status 2 decides the direction, and the argument is its inverse.
                    LessonOnlineManager.getInstance(context).muteLocalAudio(!userStatus.containStatus(2), false);
                } else {
                    if (!UserStatusManager.canControlData(UserStatusManager.getInstance().getSelfStatus(), userStatus))
                        return;
                    if (userStatus.containStatus(2)) {
                        LessonOnlineManager.getInstance(context).unmuteRemoteAudio(userStatus.getUid());
                    } else {
                        LessonOnlineManager.getInstance(context).muteAudioPeer(userStatus.getUid());
                    }
                }
            } else if (v == cameraView) {
                // Own camera: with status 1 set, a prompt is shown; otherwise status 1 is absent,
                // so setLocalVideoMuted always receives true.
                if (UserStatusManager.getInstance().selfUid == userStatus.getUid()) {
                    if (userStatus.containStatus(1)) {
                        LessonOnlineManager.getInstance(context).promptOpenVideo(context);
                    } else {
                        LessonOnlineManager.getInstance(context).setLocalVideoMuted(!userStatus.containStatus(1));
                    }
                } else {
                    if (!UserStatusManager.canControlData(UserStatusManager.getInstance().getSelfStatus(), userStatus))
                        return;
                    if (userStatus.containStatus(1)) {
                        LessonOnlineManager.getInstance(context).unmuteRemoteVideo(userStatus.getUid());
                    } else {
                        LessonOnlineManager.getInstance(context).muteRemoteVideo(userStatus.getUid());
                    }
                }
            } else if (v == screenShareView) {
                // On the user's own row, screen share calls closeLiveRoom without checking status
                // 4.
                if (UserStatusManager.getInstance().selfUid == userStatus.getUid()) {
                    LessonOnlineManager.getInstance(context).closeLiveRoom();
                } else {
                    if (!UserStatusManager.canControlData(UserStatusManager.getInstance().getSelfStatus(), userStatus))
                        return;
                    // Other members' share can be closed only while they have status 4; the dialog
                    // takes the uid shifted by uidOffset.
                    if (userStatus.containStatus(4)) {
                        LessonOnlineManager.getInstance(context).showCloseScreenShareDialog(userStatus.getUid() + UserStatusManager.uidOffset);
                    }
                }
            }
        }

        /**
         * Each bind replaces the row's observer with one on the row's status. The uid check makes
         * an update that was already on its way ignored once the row shows someone else.
         */
        private void updateAvatarBackground() {
            LogManager.getInstance().i(logTag, "-----updateAvaterBg()----");
            if (userStatus != null) {
                if (statusLiveData != null) {
                    statusLiveData.removeObserver(statusObserver);
                }
                statusLiveData = userStatus.getLiveDataStatus();
                statusLiveData.observe((LifecycleOwner) context, statusObserver = new Observer<UserStatusData>() {
                    @Override
                    public void onChanged(@Nullable UserStatusData userStatusData) {
                        // An update for a uid other than the bound member's is ignored.
                        if (userStatus.mUid != userStatusData.mUid)
                            return;
                        LogManager.getInstance().i(logTag, "-----updateAvaterBg()----onChanged-----");
                        // Each status update also refreshes the role label and the call layout.
                        setRole(userStatusData);
                        // With status 2 set, the highlight is cleared. Otherwise it shows only
                        // while the reported volume reaches the filter volume: with a filter of
                        // 30, a volume of 40 shows it and 20 does not. A missing volume counts as
                        // below the filter.
                        if (userStatusData.containStatus(2)) {
                            avatarLayout.setBackgroundResource(0);
                        } else {
                            IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = userStatusData.getAudioVolumeInfo();
                            if (audioVolumeInfo != null && audioVolumeInfo.volume >= LessonOnlineManager.getInstance(context).getFilterVolume()) {
                                avatarLayout.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                            } else {
                                avatarLayout.setBackgroundResource(0);
                            }
                        }

                        // Keeps the camera icon matched to status 1 as it changes after binding.
                        if (userStatusData.containStatus(1)) {
                            cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
                        } else {
                            cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the member count that updateMemberCount or a simple-mode rebuild computes.
     */
    public interface MemberCountListener {
        void onMemberCountChanged(int count);
    }

    /**
     * Receives true only when a non-empty keyword matched no member; every other refresh passes
     * false.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }
}
