package app.config;

/**
 * The app server's address; the system property app.server.url (see app.base.net.ApiClient) sends its calls
 * elsewhere.
 */
public class ServerUrls {
    /** The base URL of the app server's API (lesson roles). */
    public static final String BASE_URL = "https://server.example/";
}
