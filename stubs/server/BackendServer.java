/*
 * Stand-in for the app's server, which cannot be had here: a plain HTTP server on the loopback address that
 * answers each path the app's API clients call from its own in-memory state (which starts from data.json beside
 * it: the meetings and classes), and records every call it gets so that it can be read back. Start it with
 * `BackendServer.start(0)` (tests, the screens' starts) or its main.
 * The app reaches it through the system property app.server.url (see app.base.net.ApiClient).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Gson GSON = new Gson();
    /** The role codes of an assistant and a student. */
    private static final int ROLE_ASSISTANT = 2;
    private static final int ROLE_STUDENT = 3;

    /** Answers one call from the server's state; the parameters are the query's and the form's. */
    public interface Route {
        String answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    /** The live status that each stream last reported, by stream name. */
    public final Map<String, String> liveStatus = new ConcurrentHashMap<>();

    /** The people the server knows, as JSON, by puid. */
    public final Map<String, String> contacts = new ConcurrentHashMap<>();
    /** The live log reports received (each a JSON text), oldest first. */
    public final List<String> liveLogs = Collections.synchronizedList(new ArrayList<>());

    /** The lessons' meetings, by uuid; from data.json, then changed by the calls. */
    public final Map<String, Meeting> meetings = new ConcurrentHashMap<>();
    /** The classes (data.json's entries), by id. */
    public final Map<String, JsonObject> classes = new ConcurrentHashMap<>();
    /** The lives ended, with the puid that ended each, by live id. */
    public final Map<String, String> endedLives = new ConcurrentHashMap<>();
    /** The log files uploaded, oldest first. */
    public final List<UploadedFile> uploadedLogs = Collections.synchronizedList(new ArrayList<>());

    private final AtomicInteger recordings = new AtomicInteger();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        loadData();
        registerRoutes();
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server: " + server.url());
    }

    /** The server's address, for the system property app.server.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The parameters of each call to the path so far, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> calls = received.get(path);
        return calls == null ? Collections.emptyList() : new ArrayList<>(calls);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The meeting with this uuid, or null. */
    public Meeting meeting(String uuid) {
        return uuid == null ? null : meetings.get(uuid);
    }

    /** The meeting with this id, or null. */
    public Meeting meetingById(String id) {
        for (Meeting meeting : meetings.values()) {
            if (String.valueOf(meeting.id).equals(id)) {
                return meeting;
            }
        }
        return null;
    }

    /** Reads the meetings and classes from data.json, which lies beside this class (a resource of the build). */
    private void loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("server/data.json is not on the class path");
        }
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement element : data.getAsJsonArray("meetings")) {
            Meeting meeting = new Meeting(element.getAsJsonObject());
            meetings.put(meeting.uuid, meeting);
        }
        for (JsonElement element : data.getAsJsonArray("classes")) {
            classes.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    private void registerRoutes() {
        route("/live/updateLiveStatus", params -> {
            liveStatus.put(params.get("streamName"), params.get("status"));
            return "{\"result\":1}";
        });
        route("/api/contacts/person", params -> {
            String person = contacts.get(params.get("puid"));
            return person == null ? "{\"result\":0,\"errorMsg\":\"no such person\"}"
                    : "{\"result\":1,\"data\":" + person + "}";
        });
        route("/live/log", params -> {
            liveLogs.add(params.get("log"));
            return "{\"result\":1}";
        });
        route("/live/end", params -> {
            if (endedLives.putIfAbsent(params.get("liveId"), String.valueOf(params.get("puid"))) != null) {
                return fail("the live has already ended");
            }
            return ok(null);
        });
        route("/upload/log", params -> {
            if (!params.containsKey("files")) {
                return fail("no file");
            }
            UploadedFile file = new UploadedFile(params.get("puid"), params.get("productId"), params.get("type"),
                    params.get("files.filename"), params.get("files").getBytes(StandardCharsets.ISO_8859_1));
            uploadedLogs.add(file);
            return ok(GSON.toJsonTree(file.fileName));
        });
        route("/api/clazz/info", params -> {
            JsonObject clazz = classes.get(String.valueOf(params.get("classId")));
            if (clazz == null) {
                return fail("no such class");
            }
            JsonObject entry = clazz.deepCopy();
            entry.remove("teachers");
            entry.addProperty("isteacher", clazz.getAsJsonArray("teachers").contains(
                    GSON.toJsonTree(String.valueOf(params.get("puid")))) ? 1 : 0);
            JsonArray courses = new JsonArray();
            courses.add(clazz.get("course"));
            JsonObject course = new JsonObject();
            course.addProperty("data", courses.toString());
            entry.add("course", course);
            JsonArray list = new JsonArray();
            list.add(entry);
            return ok(list);
        });
        registerMeetingRoutes();
        registerRecordRoutes();
        registerReportRoutes();
    }

    /** Members, roles, settings, groups and raised hands of a meeting. */
    private void registerMeetingRoutes() {
        route("/meet/allowedUsers", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            meeting.registered.put(String.valueOf(params.get("puid")), new LinkedHashMap<>(params));
            return ok(GSON.toJsonTree(meeting.allowedUsers));
        });
        route("/meet/setting/update", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            String field = meeting.settingField(params.get("type"));
            if (field == null) {
                return fail("no such setting: " + params.get("type"));
            }
            meeting.settings.put(field, Integer.parseInt(params.get("value")));
            return ok(null);
        });
        route("/meet/settings/update", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            Map<String, Integer> changes = new LinkedHashMap<>();
            for (JsonElement item : JsonParser.parseString(params.get("settings")).getAsJsonArray()) {
                String type = item.getAsJsonObject().get("type").getAsString();
                String field = meeting.settingField(type);
                if (field == null) {
                    return fail("no such setting: " + type);
                }
                changes.put(field, item.getAsJsonObject().get("value").getAsInt());
            }
            meeting.settings.putAll(changes);
            return ok(null);
        });
        route("/meet/settings", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            return meeting == null ? fail("no such meeting") : ok(GSON.toJsonTree(meeting.settings));
        });
        route("/meet/groups", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            JsonObject activity = meeting.groupActivities.get(String.valueOf(params.get("activityId")));
            if (activity == null) {
                return fail("no group activity " + params.get("activityId"));
            }
            // Each group's member count and each member's group name follow from the member list.
            JsonObject data = activity.deepCopy();
            for (JsonElement group : data.getAsJsonArray("groups")) {
                int members = 0;
                for (JsonElement member : data.getAsJsonArray("groupMembers")) {
                    if (member.getAsJsonObject().get("groupId").equals(group.getAsJsonObject().get("groupId"))) {
                        members++;
                        member.getAsJsonObject().add("taskGroupName", group.getAsJsonObject().get("groupName"));
                    }
                }
                group.getAsJsonObject().addProperty("stuNum", members);
            }
            return ok(data);
        });
        route("/meet/hands/reset", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            meeting.handResets.add(new LinkedHashMap<>(params));
            return ok(null);
        });
        route("/meet/member/micMode", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            meeting.micModes.put(String.valueOf(params.get("uid")), Integer.parseInt(params.get("mode")));
            return ok(null);
        });
        route("/meet/endStatus", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            meeting.endStatuses.put(String.valueOf(params.get("puid")), new LinkedHashMap<>(params));
            return ok(null);
        });
        route("/lesson/role/update", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null || !String.valueOf(meeting.id).equals(params.get("meetId"))) {
                return fail("no such meeting");
            }
            meeting.roles.put(String.valueOf(params.get("userCode")), Integer.parseInt(params.get("role")));
            return ok(null);
        });
        route("/meet/changeToStudent", params -> {
            Meeting meeting = meetingById(params.get("meetingId"));
            JsonObject answer = new JsonObject();
            String uid = String.valueOf(params.get("uid"));
            if (meeting == null) {
                answer.addProperty("status", false);
                answer.addProperty("msg", "no such meeting");
            } else if (!Integer.valueOf(ROLE_ASSISTANT).equals(meeting.roles.get(uid))) {
                answer.addProperty("status", false);
                answer.addProperty("msg", uid + " is not an assistant");
            } else {
                meeting.roles.put(uid, ROLE_STUDENT);
                answer.addProperty("status", true);
                answer.addProperty("msg", uid + " is a student now");
            }
            return answer.toString();
        });
    }

    /** A meeting's cloud recording: started, polled, stopped, its layout marked. */
    private void registerRecordRoutes() {
        route("/meet/record/start", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            Recording recording = meeting.recording;
            if (recording == null || !recording.running) {
                int n = recordings.incrementAndGet();
                recording = new Recording("rec-" + n, "res-" + n, "sid-" + n, params.get("puid"),
                        params.get("centerFilter"));
                meeting.recording = recording;
            }
            JsonObject recordData = new JsonObject();
            recordData.addProperty("resourceId", recording.resourceId);
            recordData.addProperty("sid", recording.sid);
            recordData.addProperty("recordPuid", recording.recordPuid);
            JsonObject data = new JsonObject();
            data.addProperty("idStr", recording.idStr);
            data.addProperty("recordData", recordData.toString());
            return ok(data);
        });
        route("/meet/record/status", params -> {
            Recording recording = runningRecording(params);
            if (recording == null) {
                return fail("not recording");
            }
            recording.polls.incrementAndGet();
            return ok(null);
        });
        route("/meet/record/stop", params -> {
            Recording recording = runningRecording(params);
            if (recording == null) {
                return fail("not recording");
            }
            recording.running = false;
            return ok(null);
        });
        route("/meet/record/upload", params -> {
            Recording recording = runningRecording(params);
            if (recording == null) {
                return fail("not recording");
            }
            recording.layout.put(String.valueOf(params.get("key")), String.valueOf(params.get("value")));
            return ok(null);
        });
    }

    /** The meeting's recording that the call names (idStr, resourceId, sid), if it is running. */
    private Recording runningRecording(Map<String, String> params) {
        Meeting meeting = meeting(params.get("uuid"));
        Recording recording = meeting == null ? null : meeting.recording;
        if (recording == null || !recording.running || !recording.idStr.equals(params.get("idStr"))
                || !recording.resourceId.equals(params.get("resourceId")) || !recording.sid.equals(params.get("sid"))) {
            return null;
        }
        return recording;
    }

    /** A meeting's time, voice-level and screen-share reports (also reached through the URLs a meeting names). */
    private void registerReportRoutes() {
        route("/meet/stat/time", params -> {
            Meeting meeting = meetingById(params.get("meetid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            meeting.timeReports.add(new LinkedHashMap<>(params));
            return ok(null);
        });
        route("/meet/stat/talk", params -> {
            Meeting meeting = meetingById(params.get("meetid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            meeting.voiceReports.add(new LinkedHashMap<>(params));
            return ok(null);
        });
        route("/meet/stat/share", params -> {
            Meeting meeting = meeting(params.get("uuid"));
            if (meeting == null) {
                return fail("no such meeting");
            }
            String shareUid = params.get("shareUid");
            if (!"1".equals(params.get("isEnd"))) {
                meeting.sharer = shareUid;
            } else if (shareUid != null && shareUid.equals(meeting.sharer)) {
                meeting.sharer = null;
            }
            meeting.shareReports.add(new LinkedHashMap<>(params));
            return ok(null);
        });
    }

    private static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        if (data != null) {
            answer.add("data", data);
        }
        return answer.toString();
    }

    private static String fail(String errorMsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("errorMsg", errorMsg);
        return answer.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type, body, params);
        } else if (body.length > 0) {
            params.put("body", new String(body, StandardCharsets.ISO_8859_1));
        }
        received.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(params);
        Route route = routes.get(path);
        int code = 200;
        String answer;
        if (route == null) {
            code = 404;
            answer = "{\"result\":0,\"errorMsg\":\"no such path\"}";
        } else {
            try {
                answer = route.answer(params);
            } catch (Exception e) {
                code = 500;
                answer = "{\"result\":0,\"errorMsg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * A multipart form's parts: each text part's value under its name; a file part's bytes (as ISO-8859-1 text)
     * under its name and its file name under NAME.filename.
     */
    private static void parseMultipart(String type, byte[] body, Map<String, String> params) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(headers, "name");
            if (name == null) {
                continue;
            }
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                params.put(name + ".filename", fileName);
                params.put(name, content);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter's value in a part's Content-Disposition header, e.g. name="files". */
    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A lesson's meeting as the server keeps it: data.json's entry, and what the calls changed and reported. */
    public static class Meeting {
        public final String uuid;
        public final int id;
        /** The puids allowed in the meeting. */
        public final List<String> allowedUsers = new ArrayList<>();
        /** Each member's role code (0 creator, 1 teacher, 2 assistant, 3 student, 4 spectator), by puid. */
        public final Map<String, Integer> roles = new ConcurrentHashMap<>();
        /** The settings, by MeetExtend's field names (isMuteAll, isAllowUnmuteSelf, …). */
        public final Map<String, Integer> settings = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Each group activity's groups, members and channel tokens (LessonGroupData), by activity id. */
        public final Map<String, JsonObject> groupActivities = new ConcurrentHashMap<>();
        /** The users who asked for the allowed users, with what they sent, by puid. */
        public final Map<String, Map<String, String>> registered = new ConcurrentHashMap<>();
        /** The microphone mode each removed member got, by uid. */
        public final Map<String, Integer> micModes = new ConcurrentHashMap<>();
        /** Each member's last end status report (endStatus, classId, exitClassChat), by puid. */
        public final Map<String, Map<String, String>> endStatuses = new ConcurrentHashMap<>();
        /** The raised-hand resets (classId, activityId), oldest first. */
        public final List<Map<String, String>> handResets = Collections.synchronizedList(new ArrayList<>());
        /** The meeting-time reports (puid, join, out, …), oldest first. */
        public final List<Map<String, String>> timeReports = Collections.synchronizedList(new ArrayList<>());
        /** The voice-level reports (puid, level, …), oldest first. */
        public final List<Map<String, String>> voiceReports = Collections.synchronizedList(new ArrayList<>());
        /** The screen-share reports taken (shareUid, isEnd, channelId), oldest first. */
        public final List<Map<String, String>> shareReports = Collections.synchronizedList(new ArrayList<>());
        /** The share uid that reported a share last (isEnd 0), or null once it reported its end. */
        public volatile String sharer;
        /** The last recording started, or null. */
        public volatile Recording recording;

        Meeting(JsonObject data) {
            uuid = data.get("uuid").getAsString();
            id = data.get("id").getAsInt();
            for (JsonElement puid : data.getAsJsonArray("allowedUsers")) {
                allowedUsers.add(puid.getAsString());
            }
            for (Map.Entry<String, JsonElement> role : data.getAsJsonObject("roles").entrySet()) {
                roles.put(role.getKey(), role.getValue().getAsInt());
            }
            for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("settings").entrySet()) {
                settings.put(setting.getKey(), setting.getValue().getAsInt());
            }
            for (Map.Entry<String, JsonElement> activity : data.getAsJsonObject("groupActivities").entrySet()) {
                groupActivities.put(activity.getKey(), activity.getValue().getAsJsonObject());
            }
        }

        /** The setting a change type names: "setMuteAll" is isMuteAll, "setWaterMark" waterMark; else null. */
        String settingField(String type) {
            if (type == null || !type.startsWith("set") || type.length() < 4) {
                return null;
            }
            String rest = type.substring(3);
            if (settings.containsKey("is" + rest)) {
                return "is" + rest;
            }
            String field = Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
            return settings.containsKey(field) ? field : null;
        }
    }

    /** A cloud recording: its ids, who started it, its centre, whether it runs, its polls and its layout marks. */
    public static class Recording {
        public final String idStr;
        public final String resourceId;
        public final String sid;
        public final String recordPuid;
        public final String centerFilter;
        public volatile boolean running = true;
        /** The status polls answered while it ran. */
        public final AtomicInteger polls = new AtomicInteger();
        /** The layout marks (a uid and its value), by key. */
        public final Map<String, String> layout = new ConcurrentHashMap<>();

        Recording(String idStr, String resourceId, String sid, String recordPuid, String centerFilter) {
            this.idStr = idStr;
            this.resourceId = resourceId;
            this.sid = sid;
            this.recordPuid = recordPuid;
            this.centerFilter = centerFilter;
        }
    }

    /** An uploaded file and the form fields sent with it. */
    public static class UploadedFile {
        public final String puid;
        public final String productId;
        public final String type;
        public final String fileName;
        public final byte[] content;

        UploadedFile(String puid, String productId, String type, String fileName, byte[] content) {
            this.puid = puid;
            this.productId = productId;
            this.type = type;
            this.fileName = fileName;
            this.content = content;
        }
    }
}
