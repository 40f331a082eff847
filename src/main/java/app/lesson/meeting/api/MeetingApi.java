/*
 * Declares the meeting server's endpoints as Retrofit methods returning LiveData or Call, and
 * wraps each one in a static helper. A helper builds a fresh service from ApiClient for
 * MEETING_BASE, calls one endpoint and attaches the caller's observer with observeForever, so no
 * lifecycle owner is needed. Nothing in this interface ever removes that observer. The two
 * fire-and-forget reports use enqueue with empty callbacks instead.
 */
package app.lesson.meeting.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;

import java.util.Map;

import app.base.net.ApiClient;
import app.mobile.config.url.Urls;
import lib.main.base.data.Resource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The meeting server's API (base {@link Urls#MEETING_BASE}): the Retrofit service methods, made with
 * {@code ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)}, and the static calls the online
 * lesson makes, which send at once and hand each answer (loading, then the server's reply or an error) to the
 * observer. They must be called on the main thread.
 * <p>
 * Settings are sent as a JSON array of {@code {"type":"setMuteAll","value":"1"}} items; the types are
 * {@code setMuteAll}, {@code setAllowUnmuteSelf}, {@code setAllowVideoSelf}, {@code setCloseVideoAll}, … and
 * the meeting's settings come back as {@link MeetExtend}.
 */
public interface MeetingApi {

    /** Registers the user in the meeting and gets the puids of the users allowed in it. */
    @FormUrlEncoded
    @POST("meet/allowedUsers")
    LiveData<Resource<TDataListNew<String>>> allowedUsers(@Field("uuid") String uuid, @Field("puid") String puid,
                                                          @Field("name") String name, @Field("fid") String fid,
                                                          @Field("schoolname") String schoolname,
                                                          @Field("phone") String phone, @Field("uname") String uname);

    /** Changes one setting of the meeting. */
    @FormUrlEncoded
    @POST("meet/setting/update")
    LiveData<Resource<TData<String>>> postSetting(@Field("puid") String puid, @Field("uuid") String uuid,
                                                  @Field("type") String type, @Field("value") int value);

    /** Changes several settings of the meeting at once (a JSON array of type/value items). */
    @FormUrlEncoded
    @POST("meet/settings/update")
    LiveData<Resource<TData<String>>> postSettings(@Field("puid") String puid, @Field("uuid") String uuid,
                                                   @Field("settings") String settings);

    /** The meeting's settings. */
    @GET("meet/settings")
    LiveData<Resource<TData<MeetExtend>>> settings(@Query("puid") String puid, @Query("uuid") String uuid);

    /** The groups of a group activity of the lesson, with their members and channel tokens. */
    @GET("meet/groups")
    LiveData<Resource<TData<LessonGroupData>>> lessonGroups(@Query("uuid") String uuid,
                                                            @Query("classId") String classId,
                                                            @Query("activityId") String activityId,
                                                            @Query("courseId") String courseId);

    /** Puts down every raised hand of the lesson (activity). */
    @FormUrlEncoded
    @POST("meet/hands/reset")
    LiveData<Resource<TData<String>>> resetHands(@Field("uuid") String uuid, @Field("classId") String classId,
                                                 @Field("activityId") String activityId);

    /** Reports how loud a member spoke (the same report as a GET of the meeting's statTalkPointerURL). */
    @GET("meet/stat/talk")
    Call<String> voiceLevel(@Query("meetid") int meetid, @Query("meetcode") String meetcode,
                            @Query("puid") String puid, @Query("level") int level);

    /** Sets a member's microphone mode in the meeting (when the member is removed). */
    @FormUrlEncoded
    @POST("meet/member/micMode")
    LiveData<Resource<TData<String>>> micMode(@Field("uuid") String uuid, @Field("uid") String uid,
                                              @Field("classId") String classId, @Field("mode") int mode);

    /** Tells how a member left the meeting (puid, uuid, endStatus, classId, and maybe exitClassChat). */
    @FormUrlEncoded
    @POST("meet/endStatus")
    LiveData<Resource<TData<String>>> endStatus(@FieldMap Map<String, String> params);

    /**
     * Makes an assistant a student again; the body is JSON text with a boolean {@code status} and a {@code msg}.
     */
    @FormUrlEncoded
    @POST("meet/changeToStudent")
    Call<String> changeToStudent(@Field("meetingId") int meetingId, @Field("uid") String uid);

    /**
     * The user's identity fields go as form fields, and the observer gets the list of allowed
     * puids wrapped in a Resource.
     */
    static void loadAllowedUsers(String uuid, String puid, String name, String fid, String schoolname, String phone,
                                 String uname, Observer<Resource<TDataListNew<String>>> observer) {
        // create is called on every use, so each call gets a new service. The LiveData is observed
        // forever, and the observer stays attached until it removes itself.
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .allowedUsers(uuid, puid, name, fid, schoolname, phone, uname).observeForever(observer);
    }

    /** Changes one setting ({@code type}, e.g. "setMuteAll") to {@code value}. */
    static void updateMeetingSetting(String puid, String uuid, String type, int value,
                                     Observer<Resource<TData<String>>> observer) {
        // value goes as the int's form text. For example, type "setMuteAll" with value 1 posts
        // type=setMuteAll&value=1 to meet/setting/update.
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .postSetting(puid, uuid, type, value).observeForever(observer);
    }

    /** Changes the settings of a JSON array of type/value items. */
    static void updateSettings(String puid, String uuid, String settings, Observer<Resource<TData<String>>> observer) {
        // settings goes through as one form field and is not checked here. The caller builds the
        // JSON array text, for example [{"type":"setMuteAll","value":"1"}].
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .postSettings(puid, uuid, settings).observeForever(observer);
    }

    /** The same as {@link #updateSettings}. */
    static void modifyMeetingSettings(String puid, String uuid, String settings,
                                      Observer<Resource<TData<String>>> observer) {
        // Delegates unchanged, so both names reach meet/settings/update with the same observer
        // handling.
        updateSettings(puid, uuid, settings, observer);
    }

    /**
     * Reads the settings with puid and uuid as query parameters; the reply's data is a MeetExtend.
     */
    static void getMeetingSetting(String puid, String uuid, Observer<Resource<TData<MeetExtend>>> observer) {
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .settings(puid, uuid).observeForever(observer);
    }

    /**
     * All four ids go in the query string of one GET, and every group comes back inside one
     * LessonGroupData.
     */
    static void getLessonGroups(String uuid, String classId, String activityId, String courseId,
                                Observer<Resource<TData<LessonGroupData>>> observer) {
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .lessonGroups(uuid, classId, activityId, courseId).observeForever(observer);
    }

    /**
     * Posts the lesson's uuid, class and activity, so every raised hand is cleared in a single
     * request.
     */
    static void resetRaisedHands(String uuid, String classId, String activityId,
                                 Observer<Resource<TData<String>>> observer) {
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .resetHands(uuid, classId, activityId).observeForever(observer);
    }

    /** Reports the signed-in user's voice level; the answer is not read. */
    static void reportVoiceLevel(String meetcode, int meetingId, int level) {
        // The puid comes from the signed-in account at call time. The endpoint takes meetingId
        // before meetcode, the reverse of this method's own parameter order.
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .voiceLevel(meetingId, meetcode, AccountManager.getInstance().getAccount().getPuid(), level)
                .enqueue(new Callback<String>() {
                    // Responses and failures are both dropped, so a failed report is lost and
                    // nothing retries it.
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * mode goes as an int form field, next to the member's uid and the class id.
     */
    static void setMemberMicMode(String uuid, String uid, String classId, int mode,
                                 Observer<Resource<TData<String>>> observer) {
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .micMode(uuid, uid, classId, mode).observeForever(observer);
    }

    /** Reports how the user left; without an observer the answer is not read. */
    static void reportEndStatus(Map<String, String> params, Observer<Resource<TData<String>>> observer) {
        // With no observer, an empty lambda is attached in its place, so the LiveData still has a
        // subscriber and the answer is received and thrown away.
        ApiClient.forBaseUrl(Urls.MEETING_BASE).create(MeetingApi.class)
                .endStatus(params).observeForever(observer != null ? observer : result -> {
                });
    }
}
