/*
 * Wraps the meeting server's recording endpoints in one lazily created singleton whose Retrofit
 * service is built once, when that instance is constructed. Each public method passes its
 * arguments through unchanged to the matching service call and returns that call's LiveData. The
 * status, stop and upload calls all name a recording by idStr, resourceId and sid, so they are
 * used after a recording has been started.
 */
package app.lesson.online.api.record;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.fanzhou.to.TData;

import app.base.net.ApiClient;
import app.mobile.config.url.Urls;
import lib.main.base.data.Resource;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A lesson's cloud recording on the meeting server (base {@link Urls#MEETING_BASE}): start it, ask whether it
 * still runs, stop it, and mark the layout in it. Each call sends once it is observed; a recording is named by
 * its {@code idStr} and the recording service's {@code resourceId} and {@code sid}.
 */
public class MeetRecordRepository {
    private static MeetRecordRepository instance;

    /**
     * Built from MEETING_BASE when the singleton is constructed, so one service object handles
     * every call.
     */
    private final RecordService service = ApiClient.forBaseUrl(Urls.MEETING_BASE).create(RecordService.class);

    /**
     * synchronized so that two threads calling at the same moment cannot both see null and create
     * two instances, each with its own service.
     */
    public static synchronized MeetRecordRepository getInstance() {
        if (instance == null) {
            instance = new MeetRecordRepository();
        }
        return instance;
    }

    /**
     * Starts the meeting's recording (or gets the one running), centred on the member sharing
     * ({@code centerFilter}, a uid, or empty); its {@code recordData} is the recording's JSON.
     */
    public LiveData<Resource<TData<MeetRecordData>>> getMeetRecord(String puid, String uuid, String centerFilter) {
        // centerFilter goes out as it is given: an empty string is sent as an empty form field,
        // and Retrofit leaves a null field out of the form.
        return service.start(puid, uuid, centerFilter);
    }

    /** Result 1 while the recording runs. */
    public LiveData<Resource<TData<String>>> queryRecordStatus(String puid, String uuid, String idStr,
                                                               String resourceId, String sid) {
        return service.status(puid, uuid, idStr, resourceId, sid);
    }

    /**
     * Takes the same five identifiers as the status query, but sends them in a POST form body
     * rather than as URL query parameters.
     */
    public LiveData<Resource<TData<String>>> stopRecord(String puid, String uuid, String idStr, String resourceId,
                                                        String sid) {
        return service.stop(puid, uuid, idStr, resourceId, sid);
    }

    /** Marks the recording's layout: {@code key} (a uid) and its {@code value} (e.g. "1" sharing, "0" not). */
    public LiveData<Resource<TData<String>>> uploadRecord(String puid, String uuid, String idStr, String resourceId,
                                                          String sid, String key, String value) {
        return service.upload(puid, uuid, idStr, resourceId, sid, key, value);
    }

    interface RecordService {
        @FormUrlEncoded
        @POST("meet/record/start")
        LiveData<Resource<TData<MeetRecordData>>> start(@Field("puid") String puid, @Field("uuid") String uuid,
                                                        @Field("centerFilter") String centerFilter);

        @GET("meet/record/status")
        LiveData<Resource<TData<String>>> status(@Query("puid") String puid, @Query("uuid") String uuid,
                                                 @Query("idStr") String idStr, @Query("resourceId") String resourceId,
                                                 @Query("sid") String sid);

        @FormUrlEncoded
        @POST("meet/record/stop")
        LiveData<Resource<TData<String>>> stop(@Field("puid") String puid, @Field("uuid") String uuid,
                                               @Field("idStr") String idStr, @Field("resourceId") String resourceId,
                                               @Field("sid") String sid);

        /**
         * key and value are sent as a single pair of form fields, so marking several uids takes
         * one call per uid.
         */
        @FormUrlEncoded
        @POST("meet/record/upload")
        LiveData<Resource<TData<String>>> upload(@Field("puid") String puid, @Field("uuid") String uuid,
                                                 @Field("idStr") String idStr, @Field("resourceId") String resourceId,
                                                 @Field("sid") String sid, @Field("key") String key,
                                                 @Field("value") String value);
    }
}
