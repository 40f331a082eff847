package lib.study.clazz;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import lib.main.base.data.Resource;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The course service's API (base {@code lib.study.clazz.config.ServiceConfig.DEFAULT}).
 */
public interface CourseService {

    /**
     * A class's info, from the full URL that {@code lib.study.mobile.ApiUrls.getClazzUrl} gives; the caller's
     * response parser reads the body into the class.
     */
    @GET
    LiveData<Resource<Clazz>> getClazz(@Url String url);
}
