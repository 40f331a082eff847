/*
 * Builds course-service request URLs on ServiceConfig.DEFAULT.
 */
package lib.study.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;

import lib.study.clazz.config.ServiceConfig;

/**
 * The course service's request URLs.
 */
public class ApiUrls {

    /**
     * The URL of a class's info for the signed-in user (whose role in it the answer gives), on
     * {@link ServiceConfig#DEFAULT}: {@code api/clazz/info?classId=…&puid=…}.
     */
    public static String getClazzUrl(Context context, String classId) {
        // appendQueryParameter escapes each value. The puid is read from AccountManager at call
        // time, so a URL built before sign-in carries no signed-in user.
        return Uri.parse(ServiceConfig.DEFAULT + "api/clazz/info").buildUpon()
                .appendQueryParameter("classId", classId)
                .appendQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid())
                .build().toString();
    }
}
