// Stands in for the backend's learning services: the sync settings of a user's product, content
// ratings (sent and read back), feature requests from the slides, the playable address of a content
// item, the offline-download status of a video, and the media files (HLS manifests, segments,
// study-note PDFs) under stubs/backend/learning/media/, served as a content server would.
// Answers are computed from the data files learning.json, users.json and content*.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

final class LearningApi {

    static final String MEDIA_DIR = BackendServer.SEED_DIR + "/learning/media";

    private final BackendServer s;

    private LearningApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        LearningApi api = new LearningApi(server);
        server.route("GET", "api/user/syncconfig/([^/]+)/([^/]+)", api::syncConfig);
        server.route("POST", "api/content/rating/([^/]+)/([^/]+)/([^/]+)", api::rate);
        server.route("GET", "api/content/rating/([^/]+)", api::rating);
        server.route("POST", "api/feature/([^/]+)", api::featureRequest);
        server.route("GET", "api/content/access", api::contentAccess);
        server.route("POST", "api/content/downloadstatus", api::downloadStatus);
        server.route("GET", "media/(.+)", api::media);
    }

    /** The user behind the token, who must be the user the path names. */
    private JsonObject sameUser(Call call, String userCode) {
        JsonObject user = s.user(call);
        if (!user.get("UserCode").getAsString().equalsIgnoreCase(userCode)) {
            throw new Fail(403, "Not your account");
        }
        return user;
    }

    private static boolean owns(JsonObject user, String productCode) {
        return BackendServer.find(user.getAsJsonArray("Products"), "ProductCode", productCode) != null;
    }

    /** When each kind of the product's data last changed on the server (the app's sync badge). */
    private JsonObject syncConfig(Call call) {
        JsonObject user = sameUser(call, call.param(1));
        String product = call.param(2);
        if (!owns(user, product)) {
            throw new Fail(403, "Product " + product + " is not assigned to you");
        }
        JsonObject dates = s.read("learning").getAsJsonObject().getAsJsonObject("syncconfig").getAsJsonObject(product);
        if (dates == null) {
            throw new Fail(404, "No sync settings for " + product);
        }
        return dates;
    }

    /** Stores the user's rating of a content item, replacing an earlier one. */
    private JsonObject rate(Call call) {
        JsonObject user = sameUser(call, call.param(1));
        String contentCode = call.param(2);
        int rating;
        try {
            rating = Integer.parseInt(call.param(3));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Rating must be a number from 1 to 5");
        }
        if (rating < 1 || rating > 5) {
            throw new Fail(400, "Rating must be a number from 1 to 5");
        }
        if (content(contentCode) == null) {
            throw new Fail(404, "No content " + contentCode);
        }
        JsonObject data = s.read("learning").getAsJsonObject();
        JsonArray ratings = data.getAsJsonArray("ratings");
        String userCode = user.get("UserCode").getAsString();
        for (int i = ratings.size() - 1; i >= 0; i--) {
            JsonObject r = ratings.get(i).getAsJsonObject();
            if (r.get("UserCode").getAsString().equals(userCode) && r.get("ProductContentCode").getAsString().equals(contentCode)) {
                ratings.remove(i);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("UserCode", userCode);
        row.addProperty("ProductContentCode", contentCode);
        row.addProperty("Rating", rating);
        row.addProperty("RatedOn", BackendServer.now());
        ratings.add(row);
        s.write("learning", data);
        return BackendServer.success("Rating saved");
    }

    /** The average of all users' ratings of the item, with one decimal ("4.5"); "0.0" when none. */
    private Reply rating(Call call) {
        s.user(call);
        String contentCode = call.param(1);
        int sum = 0;
        int count = 0;
        for (JsonElement element : s.read("learning").getAsJsonObject().getAsJsonArray("ratings")) {
            JsonObject r = element.getAsJsonObject();
            if (r.get("ProductContentCode").getAsString().equals(contentCode)) {
                sum += r.get("Rating").getAsInt();
                count++;
            }
        }
        String average = String.format(Locale.US, "%.1f", count == 0 ? 0f : (float) sum / count);
        return new Reply(new JsonPrimitive(average));
    }

    /** A feature request from the slides ("Network", "CallMe", "Called"): stored for the sales team. */
    private JsonObject featureRequest(Call call) {
        JsonObject user = s.user(call);
        JsonObject data = s.read("learning").getAsJsonObject();
        JsonObject row = new JsonObject();
        row.addProperty("UserCode", user.get("UserCode").getAsString());
        row.addProperty("Feature", call.param(1));
        row.addProperty("RequestedOn", BackendServer.now());
        data.getAsJsonArray("featurerequests").add(row);
        s.write("learning", data);
        return BackendServer.success("Request received");
    }

    /** Where the content item is played from: the media server's address of its file. */
    private JsonObject contentAccess(Call call) {
        JsonObject user = s.user(call);
        String key = call.query.containsKey("key") ? call.query.get("key") : "";
        JsonObject item = call.query.containsKey("content") ? content(call.query.get("content")) : byFile(key);
        if (item == null || !key.equals(item.get("ProductContentFileUrl").getAsString())) {
            throw new Fail(404, "This content is not available");
        }
        if (!owns(user, item.get("ProductCode").getAsString())) {
            throw new Fail(403, "This content is not part of your course");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ContentUrl", BackendServer.rootUrl() + "media/" + key);
        answer.addProperty("hasToken", false);
        return answer;
    }

    /** Records that the user started (1), finished (2) or deleted (3) an offline copy. */
    private JsonObject downloadStatus(Call call) {
        JsonObject user = s.user(call);
        JsonObject body = call.json();
        String contentCode = body.has("ProductContentCode") ? body.get("ProductContentCode").getAsString() : "";
        JsonObject item = content(contentCode);
        if (item == null) {
            throw new Fail(404, "No content " + contentCode);
        }
        int action = body.has("AppAction") ? body.get("AppAction").getAsInt() : 0;
        if (action < 1 || action > 3) {
            throw new Fail(400, "Unknown action " + action);
        }
        JsonObject data = s.read("learning").getAsJsonObject();
        JsonObject row = new JsonObject();
        row.addProperty("UserCode", user.get("UserCode").getAsString());
        row.addProperty("ProductContentCode", contentCode);
        row.addProperty("DeviceCode", body.has("DeviceCode") ? body.get("DeviceCode").getAsString() : "");
        row.addProperty("AppAction", action);
        row.addProperty("On", BackendServer.now());
        // An offline copy is allowed of a video file of the user's own course.
        boolean allowed = owns(user, item.get("ProductCode").getAsString()) && item.has("ProductContentFileUrl")
                && item.get("ProductContentFileUrl").getAsString().startsWith("hls/");
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", true);
        answer.addProperty("AllowDownload", allowed);
        if (action == 1 && !allowed) {
            answer.addProperty("Message", "This content cannot be saved offline");
            return answer;
        }
        data.getAsJsonArray("downloads").add(row);
        s.write("learning", data);
        answer.addProperty("Message", "Download status saved");
        return answer;
    }

    /** A media file, as the content server sends it (no session needed, as with a CDN). */
    private Reply media(Call call) throws IOException {
        File base = new File(MEDIA_DIR).getCanonicalFile();
        File file = new File(base, call.param(1)).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
            throw new Fail(404, "No such file");
        }
        String name = file.getName();
        String type = name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".ts") ? "video/mp2t" : "application/vnd.apple.mpegurl";
        return new Reply(Files.readAllBytes(file.toPath()), type);
    }

    /** The ContentStructure row of the content code, from any course data file. */
    private JsonObject content(String contentCode) {
        return findContent("ProductContentCode", contentCode);
    }

    private JsonObject byFile(String fileUrl) {
        return fileUrl.isEmpty() ? null : findContent("ProductContentFileUrl", fileUrl);
    }

    private JsonObject findContent(String key, String value) {
        for (String name : CourseDb.contentFiles(s)) {
            for (JsonElement product : s.read(name).getAsJsonArray()) {
                JsonArray rows = product.getAsJsonObject().getAsJsonObject("tables").getAsJsonArray("ContentStructure");
                JsonObject row = rows == null ? null : BackendServer.find(rows, key, value);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
