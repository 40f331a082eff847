package lib.study.clazz.config;

/**
 * The course service's address; the system property app.server.url (see app.base.net.ApiClient) sends its
 * calls elsewhere.
 */
public class ServiceConfig {
    /** The base URL of the course service (class info). */
    public static final String DEFAULT = "https://course.example/";
}
