// Stands in for the backend's sync services: the downloads of the sync centre, the background
// download service and the push service (content structure and its version update, lecture
// schedule, tests, test activation, chapter activation), the uploads (content access, test
// results, lecture attendance, vNotes, gamification events, notification acks) and the restores
// that bring the uploaded records back. User info, batches, products and the course database are
// SignInApi's. Course rows come from content*.json; sync.json holds the course versions, the log of
// course rows changed since, the lecture schedule, the test activations and the uploaded records.
// Activity logs (api/user/analytics, such as the install report) are kept in analytics.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

public final class SyncApi {

    /** Course tables the content structure carries: its key in the answer and the row's code column. */
    private static final String[][] STRUCTURE = {
            {"ContentStructure", "contentstructure", "ProductContentCode"}, {"Subject", "subjects", "SubjectCode"},
            {"Chapter", "chapters", "ChapterCode"}, {"Topic", "topics", "TopicCode"}, {"SubTopic", "subTopics", "SubTopicCode"},
            {"Module", "modules", "ModuleCode"}, {"LESSONPLAN", "lessonplan", "LessonPlanCode"}};

    /** ContentStructure columns under the short names the app's content item reads. */
    private static final Map<String, String> CONTENT_KEYS = new LinkedHashMap<>();

    static {
        String[] pairs = {"ProductCode", "phc", "ChapterCode", "chpc", "TopicCode", "tpcc", "SubTopicCode", "stpc",
                "LessonPlanCode", "lpcc", "ModuleCode", "mdlc", "ProductName", "phn", "ProductContentCode", "pcc",
                "ProductContentName", "pcn", "ProductContentDisplayName", "pcdn", "ProductContentFileUrl", "pcfileurl",
                "ProductContentDescription", "pcdesc", "ContentLocationCode", "clocc", "ContentLocationName", "clocn",
                "ContentTypeCode", "ctypec", "ContentTypeName", "ctypen", "CourseCode", "coc", "CourseName", "con",
                "SubjectCode", "subjc", "IsAssessment", "isass", "TestCode", "tstmc", "TestCategoryName", "tstcn",
                "TestCategoryCode", "tstcc", "IsStantdardTest", "isstdt"};
        for (int i = 0; i < pairs.length; i += 2) {
            CONTENT_KEYS.put(pairs[i], pairs[i + 1]);
        }
        for (int d = 1; d <= 5; d++) {
            CONTENT_KEYS.put("Dimension" + d, "dim" + d);
            CONTENT_KEYS.put("Dimension" + d + "Unit", "dim" + d + "unit");
            CONTENT_KEYS.put("Dimension" + d + "Value", "dim" + d + "val");
        }
    }

    private final BackendServer s;

    private SyncApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        SyncApi api = new SyncApi(server);
        server.route("GET", "api/content/structure/([^/]+)", api::contentStructure);
        server.route("GET", "api/version/([^/]+)/([^/]+)", api::versionUpdate);
        server.route("GET", "api/lectures/([^/]+)/([^/]+)", api::lectures);
        server.route("GET", "api/tests/activation/([^/]+)/([^/]+)", api::testActivations);
        server.route("GET", "api/tests/([^/]+)", api::tests);
        server.route("GET", "api/chapters/activation/([^/]+)/([^/]+)", api::chapterActivations);
        server.route("POST", "api/content/activity", api::contentActivity);
        server.route("POST", "api/tests/results", api::testResult);
        server.route("POST", "api/lectures/attendance", api::attendance);
        server.route("POST", "api/user/vnotes", api::vNotes);
        server.route("POST", "api/user/gamification", api::gamification);
        server.route("POST", "api/notifications/ack/([^/]+)", api::ack);
        server.route("POST", "api/user/analytics", api::analytics);
        server.route("GET", "api/content/activity/([^/]+)/([^/]+)", call -> api.restore(call, "activity", "ContentData", 1));
        server.route("GET", "api/tests/results/([^/]+)/([^/]+)/([^/]+)", api::restoreTests);
        server.route("GET", "api/attendance/([^/]+)/([^/]+)", call -> api.restore(call, "attendance", "Attendance", 1));
        server.route("GET", "api/user/vnotes/([^/]+)/([^/]+)", call -> api.restore(call, "vnotes", "VNoteList", 1));
    }

    /**
     * The course team publishes a change: the row is stored in content-sync.json (replacing the
     * product's row with the same code) and logged as changed now, in a new course version.
     */
    public static synchronized void publish(String productCode, String table, JsonObject row) {
        BackendServer s = BackendServer.start();
        JsonArray contents = s.read("content-sync").getAsJsonArray();
        JsonObject content = BackendServer.find(contents, "ProductCode", productCode);
        if (content == null) {
            content = new JsonObject();
            content.addProperty("ProductCode", productCode);
            content.add("tables", new JsonObject());
            contents.add(content);
        }
        JsonObject tables = content.getAsJsonObject("tables");
        if (!tables.has(table)) {
            tables.add(table, new JsonArray());
        }
        String column = codeColumn(table);
        JsonArray rows = tables.getAsJsonArray(table);
        rows.remove(BackendServer.find(rows, column, row.get(column).getAsString()));
        rows.add(row);
        s.write("content-sync", contents);

        JsonObject sync = s.read("sync").getAsJsonObject();
        if (!sync.getAsJsonObject("versions").has(productCode)) {
            sync.getAsJsonObject("versions").add(productCode, new JsonParser().parse("[{\"Version\": \"1\", \"Released\": \"\"}]"));
        }
        JsonArray versions = sync.getAsJsonObject("versions").getAsJsonArray(productCode);
        String now = BackendServer.now();
        JsonObject version = new JsonObject();
        version.addProperty("Version", String.valueOf(versions.size() + 1));
        version.addProperty("Released", now);
        versions.add(version);
        JsonObject change = new JsonObject();
        change.addProperty("ProductCode", productCode);
        change.addProperty("Table", table);
        change.addProperty("Code", row.get(column).getAsString());
        change.addProperty("Released", now);
        sync.getAsJsonArray("changes").add(change);
        s.write("sync", sync);
        touch(s, productCode, table.equals("Test") ? "TestMaster" : table.equals("ChapterActivation") ? "ChapterActivation" : "ContentMaster", now);
    }

    /** The school schedules a lecture, or changes one (same LectureDetailsCode), now. */
    public static synchronized void publishLecture(JsonObject lecture) {
        BackendServer s = BackendServer.start();
        JsonObject sync = s.read("sync").getAsJsonObject();
        JsonArray lectures = sync.getAsJsonArray("lectures");
        String now = BackendServer.now();
        lectures.remove(BackendServer.find(lectures, "LectureDetailsCode", lecture.get("LectureDetailsCode").getAsString()));
        JsonObject row = lecture.deepCopy();
        row.addProperty("Updated", now);
        lectures.add(row);
        s.write("sync", sync);
        JsonObject product = s.find("products", "CourseCode", lecture.get("CourseCode").getAsString());
        touch(s, product.get("ProductCode").getAsString(), "LectureDetails", now);
    }

    /** The sync settings the app's sync badge reads (learning.json) say the area changed then. */
    private static void touch(BackendServer s, String productCode, String area, String time) {
        JsonObject learning = s.read("learning").getAsJsonObject();
        JsonObject dates = learning.getAsJsonObject("syncconfig").getAsJsonObject(productCode);
        if (dates != null) {
            dates.addProperty(area, time);
            s.write("learning", learning);
        }
    }

    // ---- downloads ----

    /** The course structure changed since ludt (all of it without ludt), for the product named in the header. */
    private JsonObject contentStructure(Call call) {
        String product = ownedProduct(call, call.header("productCode"));
        return contentUpdate(product, call.query.get("ludt"));
    }

    /** What changed since the course version the app has; nothing when it has the latest. */
    private JsonObject versionUpdate(Call call) {
        String product = ownedProduct(call, call.param(2));
        String since = null; // a version the server does not know gets the whole structure
        for (JsonElement v : versions(product)) {
            if (v.getAsJsonObject().get("Version").getAsString().equals(call.param(1))) {
                since = v.getAsJsonObject().get("Released").getAsString();
            }
        }
        return contentUpdate(product, since);
    }

    private JsonObject contentUpdate(String product, String since) {
        JsonObject add = new JsonObject();
        JsonObject del = new JsonObject();
        for (String[] table : STRUCTURE) {
            JsonArray added = new JsonArray();
            JsonArray deleted = new JsonArray();
            for (JsonObject row : changedRows(product, table[0], since)) {
                if ("1".equals(text(row, "IsDeleted"))) {
                    deleted.add(row.get(table[2]));
                } else {
                    added.add(table[0].equals("ContentStructure") ? contentItem(row) : subjectKeys(row));
                }
            }
            add.add(table[1], added);
            del.add(table[1], deleted);
        }
        JsonArray tests = new JsonArray();
        for (JsonObject row : changedRows(product, "Test", since)) {
            tests.add(row.get("TestCode"));
        }
        add.add("Test", tests);
        // the tests whose papers the app fetches again, as a bracketed list of codes
        add.addProperty("FailStatus", tests.toString().replace("\"", ""));
        JsonArray versions = versions(product);
        JsonObject answer = new JsonObject();
        answer.add("CourseVersion", versions.get(versions.size() - 1).getAsJsonObject().get("Version"));
        answer.addProperty("ludt", BackendServer.now());
        answer.add("add", add);
        answer.add("del", del);
        return answer;
    }

    private static JsonObject contentItem(JsonObject row) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, String> key : CONTENT_KEYS.entrySet()) {
            if (row.has(key.getKey())) {
                item.add(key.getValue(), row.get(key.getKey()));
            }
        }
        item.addProperty("isdel", "false");
        return item;
    }

    /** Subject rows keep their column names but for the icon's text and colour. */
    private static JsonObject subjectKeys(JsonObject row) {
        JsonObject item = row.deepCopy();
        if (item.has("SubjectIconText")) {
            item.add("SubjectIcon", item.remove("SubjectIconText"));
        }
        if (item.has("SubjectbgColor")) {
            item.add("SubjectIconColor", item.remove("SubjectbgColor"));
        }
        return item;
    }

    /** The user's lectures in the course: added since ludt, or changed since ludt. */
    private JsonObject lectures(Call call) {
        JsonObject user = sameUser(call, call.param(1));
        JsonArray mine = new JsonArray();
        for (JsonElement row : sync().getAsJsonArray("lectures")) {
            JsonObject lecture = row.getAsJsonObject();
            if (lecture.get("CourseCode").getAsString().equals(call.param(2)) && inBatch(user, lecture)) {
                mine.add(lecture);
            }
        }
        return addUpdated(mine, call.query.get("ludt"), "LectureDetailsCode");
    }

    /** Which of the course's tests and solutions are released to the user's batches. */
    private JsonObject testActivations(Call call) {
        JsonObject user = sameUser(call, call.param(1));
        JsonArray mine = new JsonArray();
        for (JsonElement row : sync().getAsJsonArray("testactivations")) {
            JsonObject activation = row.getAsJsonObject();
            if (activation.get("CourseCode").getAsString().equals(call.param(2)) && inBatch(user, activation)) {
                mine.add(activation);
            }
        }
        return addUpdated(mine, call.query.get("ludt"), "ProductContentCode");
    }

    /** The course's test papers (content*.json), changed since ludt or all of them. */
    private JsonObject tests(Call call) {
        String product = ownedProduct(call, productOfCourse(call.param(1)));
        JsonArray add = new JsonArray();
        JsonArray del = new JsonArray();
        for (JsonObject row : changedRows(product, "Test", call.query.get("ludt"))) {
            if ("1".equals(text(row, "IsDeleted"))) {
                del.add(row.get("TestCode"));
            } else {
                add.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("add", add);
        answer.add("del", del);
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    /** The user's chapter activations in the product (content*.json), changed since ludt or all. */
    private JsonObject chapterActivations(Call call) {
        JsonObject user = sameUser(call, call.param(1));
        String product = ownedProduct(call, call.param(2));
        JsonArray details = new JsonArray();
        for (JsonObject row : changedRows(product, "ChapterActivation", call.query.get("ludt"))) {
            if (row.get("UserCode").getAsString().equals(user.get("UserCode").getAsString())) {
                details.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("ActivationDetails", details);
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    // ---- uploads ----

    /** One content access; the answer names the server's summary row for the user's content. */
    private JsonObject contentActivity(Call call) {
        JsonObject activity = call.json();
        String userCode = ownRecord(call, activity);
        store("activity", activity, "StudentContentActivityIndividualId");
        JsonObject answer = BackendServer.success("Content activity saved");
        answer.addProperty("OldSummaryID", "SCAS-" + userCode + "-" + activity.get("ProductContentCode").getAsString());
        return answer;
    }

    /** One test result, sent encrypted in ApiData; the answer names the server's summary row. */
    private JsonObject testResult(Call call) {
        JsonObject result = decrypt(call, call.json().get("ApiData").getAsString());
        String userCode = ownRecord(call, result);
        store("tests", result, "ObjTestScoreIndividualDetailsId");
        JsonObject answer = BackendServer.success("Test result saved");
        answer.addProperty("OldSummaryID", "TSS-" + userCode + "-" + result.get("ProductContentCode").getAsString());
        return answer;
    }

    private JsonObject attendance(Call call) {
        JsonObject attendance = call.json();
        ownRecord(call, attendance);
        store("attendance", attendance, "StudentLectureAttendanceDetailsId");
        return BackendServer.success("Attendance saved");
    }

    /** The user's vNotes; each replaces the stored note with its id. The answer lists the ids saved. */
    private JsonObject vNotes(Call call) {
        JsonArray ids = new JsonArray();
        for (JsonElement note : call.json().getAsJsonArray("VNoteList")) {
            ownRecord(call, note.getAsJsonObject());
            store("vnotes", note.getAsJsonObject(), "VNoteId");
            ids.add(note.getAsJsonObject().get("VNoteId"));
        }
        JsonObject answer = BackendServer.success("vNotes saved");
        answer.add("VNoteIDs", ids);
        return answer;
    }

    private JsonObject gamification(Call call) {
        JsonObject event = call.json();
        ownRecord(call, event);
        event.addProperty("EventKey", event.get("SessionID").getAsString() + "#" + event.get("EventSeq").getAsString());
        store("gamification", event, "EventKey");
        return BackendServer.success("Event saved");
    }

    /** The app has handled a push message. */
    private JsonObject ack(Call call) {
        JsonObject ack = new JsonObject();
        ack.add("UserCode", s.user(call).get("UserCode"));
        ack.addProperty("NotificationId", call.param(1));
        store("acks", ack, "NotificationId");
        return BackendServer.success("Acknowledged");
    }

    /**
     * Activity logs, each kept as sent with the device the request names (its DeviceCode header)
     * and the time it came in; the install report may come before any sign-in.
     */
    private JsonObject analytics(Call call) {
        JsonArray logs = s.read("analytics").getAsJsonArray();
        for (JsonElement log : call.json().getAsJsonArray("analytics")) {
            JsonObject stored = log.getAsJsonObject().deepCopy();
            stored.addProperty("DeviceCode", call.header("DeviceCode"));
            stored.addProperty("Received", BackendServer.now());
            logs.add(stored);
        }
        s.write("analytics", logs);
        return BackendServer.success("Logs saved");
    }

    // ---- restores ----

    /**
     * The user's uploaded records of a kind for the product or course, received after ludt; none:
     * no list. The path names the user, then the product or course, from group userParam on.
     */
    private JsonObject restore(Call call, String kind, String listKey, int userParam) {
        JsonObject user = sameUser(call, call.param(userParam));
        String within = call.param(userParam + 1);
        String since = call.query.get("ludt");
        JsonArray records = new JsonArray();
        for (JsonElement element : sync().getAsJsonObject("uploads").getAsJsonArray(kind)) {
            JsonObject record = element.getAsJsonObject();
            // activities and results name their product, vNotes their course; attendance neither
            String scope = record.has("ProductCode") ? text(record, "ProductCode") : record.has("CourseCode") ? text(record, "CourseCode") : within;
            if (text(record, "UserCode").equals(user.get("UserCode").getAsString()) && scope.equals(within)
                    && (since == null || record.get("Received").getAsString().compareTo(since) > 0)) {
                JsonObject copy = record.deepCopy();
                copy.remove("Received");
                records.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add(listKey, records.size() > 0 ? records : JsonNull.INSTANCE);
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    /** Test results of one kind (EOM, EOL, EOC), as sent but for the kind's name (sent: EOMOBJ, ...). */
    private JsonObject restoreTests(Call call) {
        JsonObject answer = restore(call, "tests", "TestData", 2);
        String kind = call.param(1);
        if (answer.get("TestData").isJsonArray()) {
            JsonArray ofKind = new JsonArray();
            for (JsonElement result : answer.getAsJsonArray("TestData")) {
                if (result.getAsJsonObject().get("TestType").getAsString().equals(kind + "OBJ")) {
                    result.getAsJsonObject().addProperty("TestType", kind);
                    ofKind.add(result);
                }
            }
            answer.add("TestData", ofKind.size() > 0 ? ofKind : JsonNull.INSTANCE);
        }
        return answer;
    }

    // ---- helpers ----

    private JsonObject sync() {
        return s.read("sync").getAsJsonObject();
    }

    /** The product's course versions; a product with none listed is at its first version. */
    private JsonArray versions(String product) {
        JsonArray versions = sync().getAsJsonObject("versions").getAsJsonArray(product);
        return versions != null ? versions : new JsonParser().parse("[{\"Version\": \"1\", \"Released\": \"\"}]").getAsJsonArray();
    }

    /** The product's rows of a course table; since given, only those logged as changed after it. */
    private Iterable<JsonObject> changedRows(String product, String table, String since) {
        Set<String> changed = new HashSet<>();
        for (JsonElement c : sync().getAsJsonArray("changes")) {
            JsonObject change = c.getAsJsonObject();
            if (change.get("ProductCode").getAsString().equals(product) && change.get("Table").getAsString().equals(table)
                    && (since == null || change.get("Released").getAsString().compareTo(since) > 0)) {
                changed.add(change.get("Code").getAsString());
            }
        }
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        String column = codeColumn(table);
        for (String name : CourseDb.contentFiles(s)) {
            JsonObject content = BackendServer.find(s.read(name).getAsJsonArray(), "ProductCode", product);
            if (content == null || !content.getAsJsonObject("tables").has(table)) {
                continue;
            }
            for (JsonElement row : content.getAsJsonObject("tables").getAsJsonArray(table)) {
                String code = row.getAsJsonObject().get(column).getAsString();
                if (since == null || changed.contains(code)) {
                    rows.put(code + "#" + text(row.getAsJsonObject(), "UserCode"), row.getAsJsonObject());
                }
            }
        }
        return rows.values();
    }

    private static String codeColumn(String table) {
        for (String[] t : STRUCTURE) {
            if (t[0].equals(table)) {
                return t[2];
            }
        }
        return table.equals("Test") ? "TestCode" : "ChapterCode";
    }

    /** Rows with their Updated time: all in add without ludt, else those updated after it in upd. */
    private static JsonObject addUpdated(JsonArray rows, String since, String codeColumn) {
        JsonArray add = new JsonArray();
        JsonArray upd = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            String updated = row.remove("Updated").getAsString();
            if (since == null) {
                add.add(row);
            } else if (updated.compareTo(since) > 0) {
                upd.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("add", add);
        answer.add("upd", upd);
        answer.add("del", new JsonArray());
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    private static boolean inBatch(JsonObject user, JsonObject row) {
        for (JsonElement batch : user.getAsJsonArray("Batches")) {
            if (batch.getAsString().equals(row.get("BatchCode").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Stores an uploaded record with the time it was received, replacing one with the same id. */
    private void store(String kind, JsonObject record, String idColumn) {
        JsonObject sync = sync();
        JsonArray records = sync.getAsJsonObject("uploads").getAsJsonArray(kind);
        JsonObject stored = record.deepCopy();
        stored.addProperty("Received", BackendServer.now());
        records.remove(BackendServer.find(records, idColumn, record.get(idColumn).getAsString()));
        records.add(stored);
        s.write("sync", sync);
    }

    /** The signed-in user, who must be the user the record names. */
    private String ownRecord(Call call, JsonObject record) {
        String userCode = s.user(call).get("UserCode").getAsString();
        if (!userCode.equals(text(record, "UserCode"))) {
            throw new Fail(403, "A record of another user cannot be saved");
        }
        return userCode;
    }

    private JsonObject sameUser(Call call, String userCode) {
        JsonObject user = s.user(call);
        if (!user.get("UserCode").getAsString().equalsIgnoreCase(userCode)) {
            throw new Fail(403, "Access to another user's data is not allowed");
        }
        return user;
    }

    private String ownedProduct(Call call, String productCode) {
        JsonObject user = s.user(call);
        if (BackendServer.find(user.getAsJsonArray("Products"), "ProductCode", productCode) == null) {
            throw new Fail(403, "This course is not assigned to you");
        }
        return productCode;
    }

    private String productOfCourse(String courseCode) {
        JsonObject product = s.find("products", "CourseCode", courseCode);
        if (product == null) {
            throw new Fail(404, "No course " + courseCode);
        }
        return product.get("ProductCode").getAsString();
    }

    /**
     * Test results travel AES-encrypted (CBC, PKCS5) under the shared key; the initialisation
     * vector is the user's code when it has 16 characters or more, else the key.
     */
    private JsonObject decrypt(Call call, String apiData) {
        String key = sync().get("apiKey").getAsString();
        String userCode = s.user(call).get("UserCode").getAsString();
        String iv = userCode.length() >= 16 ? userCode.substring(0, 16) : key;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] clear = cipher.doFinal(Base64.getMimeDecoder().decode(apiData));
            return new JsonParser().parse(new String(clear, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(400, "The test result cannot be read");
        }
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
