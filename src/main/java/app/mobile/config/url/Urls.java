package app.mobile.config.url;

/**
 * Addresses of the meeting server; the system property app.server.url (see app.base.net.ApiClient) sends its
 * calls elsewhere.
 */
public class Urls {
    /** The base URL of the meeting API: settings, members, roles, groups, recording and the meeting's reports. */
    public static final String MEETING_BASE = "https://meeting.example/";
}
