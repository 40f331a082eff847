package app.lesson.upload.api;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import lib.main.base.data.Resource;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The file server's log upload.
 */
public interface LogUploadService {

    /**
     * Uploads a multipart form: the log file(s) as {@code files}, and {@code productId}, {@code type} (the kind
     * of log, as the caller names it) and {@code puid}. Result 1 when stored; the data is the stored file's name.
     */
    @POST("upload/log")
    LiveData<Resource<TData<String>>> upload(@Body MultipartBody body);
}
