// Stands in for the backend's sign-in services: configuration, device registration and device-key
// authentication, OTP, user registration, login, user info, batches, products, course list,
// free-course assignment, course database download, forgot/change password, profile picture and
// logout.
// Every answer is computed from the data files (config, devices, otps, users, sessions, batches,
// products, courses, outbox, content).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

final class SignInApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendServer s;

    private SignInApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        SignInApi api = new SignInApi(server);
        server.route("GET", "api/configuration", api::configuration);
        server.route("POST", "api/device/register", api::registerDevice);
        server.route("POST", "api/device/([^/]+)/authenticate", api::authenticateDevice);
        server.route("POST", "api/otp/generate/([^/]+)", api::generateOtp);
        server.route("POST", "api/otp/verify/([^/]+)", api::verifyOtp);
        server.route("POST", "api/user/register", api::registerUser);
        server.route("POST", "api/user/authenticate", api::login);
        server.route("GET", "api/user/info", api::userInfo);
        server.route("GET", "api/user/batches/([^/]+)", api::batches);
        server.route("GET", "api/user/products/([^/]+)", api::products);
        server.route("GET", "api/user/products", api::products);
        server.route("GET", "api/courses", api::courses);
        server.route("POST", "api/courses/free", api::assignFreeCourse);
        server.route("GET", "api/coursedb/([^/]+)", api::courseDb);
        server.route("GET", "files/coursedb/([^/]+)\\.zip", api::courseDbFile);
        server.route("POST", "api/user/forgotpassword", api::forgotPassword);
        server.route("POST", "api/user/changepassword", api::changePassword);
        server.route("POST", "api/user/profilepic", api::profilePic);
        server.route("POST", "api/user/logout", api::logout);
    }

    private JsonObject configuration(Call call) {
        JsonObject config = s.read("config").getAsJsonObject().getAsJsonObject("config").deepCopy();
        config.addProperty("today", BackendServer.now());
        config.addProperty("apirooturl", BackendServer.rootUrl());
        JsonObject root = new JsonObject();
        root.add("config", config);
        return root;
    }

    private JsonObject registerDevice(Call call) {
        JsonObject device = call.json();
        JsonArray devices = s.read("devices").getAsJsonArray();
        String macId = device.has("DeviceMacId") ? device.get("DeviceMacId").getAsString() : "";
        JsonObject known = macId.isEmpty() ? null : BackendServer.find(devices, "DeviceMacId", macId);
        if (known != null) {
            // 601: already registered; the message is the device's code
            throw new Fail(400, known.get("DeviceCode").getAsString(), 601);
        }
        String code = "D" + (1001 + devices.size());
        device.addProperty("DeviceCode", code);
        device.addProperty("AppId", call.header("AppId"));
        device.addProperty("Registered", BackendServer.now());
        devices.add(device);
        s.write("devices", devices);
        JsonObject answer = new JsonObject();
        answer.addProperty("DeviceCode", code);
        return answer;
    }

    private Reply authenticateDevice(Call call) {
        String code = call.param(1);
        JsonArray devices = s.read("devices").getAsJsonArray();
        JsonObject device = BackendServer.find(devices, "DeviceCode", code);
        if (device == null) {
            throw new Fail(401, "This device is not registered");
        }
        if (!device.has("DeviceKey")) {
            device.addProperty("DeviceKey", randomDigits(16));
            s.write("devices", devices);
        }
        return new Reply(BackendServer.success(device.get("DeviceKey").getAsString()))
                .header("Token", s.issueToken(null, code));
    }

    private JsonObject generateOtp(Call call) {
        String device = registeredDevice(call);
        JsonArray otps = s.read("otps").getAsJsonArray();
        JsonObject otp = new JsonObject();
        otp.addProperty("Mobile", call.param(1));
        otp.addProperty("DeviceCode", device);
        otp.addProperty("Otp", randomDigits(6));
        otp.addProperty("Expires", System.currentTimeMillis() + serverSetting("otp_minutes") * 60_000L);
        otp.addProperty("Verified", false);
        otps.add(otp);
        s.write("otps", otps);
        return BackendServer.success("OTP sent to " + call.param(1));
    }

    private JsonObject verifyOtp(Call call) {
        String device = registeredDevice(call);
        JsonArray otps = s.read("otps").getAsJsonArray();
        JsonObject latest = null;
        for (JsonElement row : otps) {
            if (row.getAsJsonObject().get("DeviceCode").getAsString().equals(device)) {
                latest = row.getAsJsonObject();
            }
        }
        if (latest == null || !latest.get("Otp").getAsString().equals(call.param(1))
                || latest.get("Expires").getAsLong() < System.currentTimeMillis()) {
            throw new Fail(400, "The OTP is not valid");
        }
        latest.addProperty("Verified", true);
        s.write("otps", otps);
        return BackendServer.success("Mobile number verified");
    }

    private JsonObject registerUser(Call call) {
        JsonObject form = call.json();
        JsonArray otps = s.read("otps").getAsJsonArray();
        JsonObject verified = null;
        for (JsonElement row : otps) {
            JsonObject o = row.getAsJsonObject();
            if (o.get("DeviceCode").getAsString().equals(call.header("DeviceCode"))
                    && o.get("Otp").getAsString().equals(call.header("otp")) && o.get("Verified").getAsBoolean()) {
                verified = o;
            }
        }
        if (verified == null) {
            throw new Fail(400, "Please verify your mobile number with the OTP first");
        }
        if (!form.has("UserName") || !form.has("Password")) {
            throw new Fail(400, "E-mail address and password are required");
        }
        JsonArray users = s.read("users").getAsJsonArray();
        if (BackendServer.find(users, "UserName", form.get("UserName").getAsString()) != null) {
            throw new Fail(400, "This e-mail address is already registered");
        }
        JsonObject user = form.deepCopy();
        int n = 1001 + users.size();
        user.addProperty("UserCode", "U" + n);
        user.addProperty("StudentCode", "S" + n);
        user.addProperty("ContactNo1", verified.get("Mobile").getAsString());
        user.addProperty("InstitutionId", serverSetting("institution_id"));
        user.addProperty("IsUATUser", false);
        user.add("Products", new JsonArray());
        user.add("Batches", new JsonArray());
        users.add(user);
        s.write("users", users);
        otps.remove(verified);
        s.write("otps", otps);
        return BackendServer.success("Registration successful");
    }

    private Reply login(Call call) {
        String auth = call.header("Authorization");
        String[] credentials = {"", ""};
        if (auth.startsWith("Basic ")) {
            String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon >= 0) {
                credentials = new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
            }
        }
        JsonObject user = s.find("users", "UserName", credentials[0]);
        if (user == null || !user.get("Password").getAsString().equals(credentials[1])) {
            throw new Fail(401, "Invalid user name or password");
        }
        String token = s.issueToken(user.get("UserCode").getAsString(), call.header("DeviceCode"));
        return new Reply(BackendServer.success("Login successful")).header("Token", token);
    }

    private JsonObject userInfo(Call call) {
        JsonObject info = s.user(call).deepCopy();
        info.remove("Password");
        info.remove("Products");
        info.remove("Batches");
        info.remove("IsUATUser");
        return info;
    }

    private JsonObject batches(Call call) {
        JsonObject user = sameUser(call);
        String since = call.query.get("ludt");
        JsonArray add = new JsonArray();
        JsonArray upd = new JsonArray();
        JsonArray all = s.read("batches").getAsJsonArray();
        for (JsonElement code : user.getAsJsonArray("Batches")) {
            JsonObject batch = BackendServer.find(all, "BatchCode", code.getAsString());
            if (batch == null) {
                continue;
            }
            batch = batch.deepCopy();
            String updated = batch.remove("Updated").getAsString();
            batch.add("UserCode", user.get("UserCode"));
            if (since == null) {
                add.add(batch);
            } else if (updated.compareTo(since) > 0) {
                upd.add(batch);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("add", add);
        answer.add("upd", upd);
        answer.add("del", new JsonArray());
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    private JsonObject products(Call call) {
        JsonObject user = call.path.groupCount() > 0 ? sameUser(call) : s.user(call);
        JsonArray catalog = s.read("products").getAsJsonArray();
        JsonArray add = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("Products")) {
            JsonObject owned = element.getAsJsonObject();
            JsonObject product = BackendServer.find(catalog, "ProductCode", owned.get("ProductCode").getAsString()).deepCopy();
            product.remove("ValidityDays");
            product.add("UserCode", user.get("UserCode"));
            product.add("CustomerCode", user.get("CustomerCode"));
            for (String key : owned.keySet()) {
                product.add(key, owned.get(key));
            }
            add.add(product);
        }
        JsonObject answer = new JsonObject();
        answer.add("add", add);
        answer.add("isUATUser", user.get("IsUATUser"));
        return answer;
    }

    private JsonObject courses(Call call) {
        s.user(call);
        String since = call.query.get("ludt");
        JsonArray add = new JsonArray();
        for (JsonElement c : s.read("courses").getAsJsonArray()) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            JsonArray boards = new JsonArray();
            for (JsonElement b : category.getAsJsonArray("board")) {
                JsonObject board = b.getAsJsonObject();
                JsonArray courses = new JsonArray();
                for (JsonElement course : board.getAsJsonArray("course")) {
                    String updated = course.getAsJsonObject().remove("Updated").getAsString();
                    course.getAsJsonObject().remove("FreeProductCode");
                    if (since == null || updated.compareTo(since) > 0) {
                        courses.add(course);
                    }
                }
                board.add("course", courses);
                if (courses.size() > 0) {
                    boards.add(board);
                }
            }
            category.add("board", boards);
            if (boards.size() > 0) {
                add.add(category);
            }
        }
        JsonObject answer = new JsonObject();
        if (add.size() > 0) {
            answer.add("add", add);
        }
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    private JsonObject assignFreeCourse(Call call) {
        JsonObject request = call.json();
        JsonArray users = s.read("users").getAsJsonArray();
        JsonObject user = BackendServer.find(users, "UserCode", s.user(call).get("UserCode").getAsString());
        if (!user.get("UserCode").getAsString().equals(request.get("userCode").getAsString())) {
            throw new Fail(403, "The course can be assigned to the signed-in user only");
        }
        String free = null;
        for (JsonElement c : s.read("courses").getAsJsonArray()) {
            for (JsonElement b : c.getAsJsonObject().getAsJsonArray("board")) {
                JsonObject course = BackendServer.find(b.getAsJsonObject().getAsJsonArray("course"), "CourseCode", request.get("courseCode").getAsString());
                if (course != null && course.has("FreeProductCode")) {
                    free = course.get("FreeProductCode").getAsString();
                }
            }
        }
        if (free == null) {
            throw new Fail(400, "This course is not offered free");
        }
        JsonArray owned = user.getAsJsonArray("Products");
        if (BackendServer.find(owned, "ProductCode", free) == null) {
            JsonObject product = s.find("products", "ProductCode", free);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_YEAR, product.get("ValidityDays").getAsInt());
            JsonObject assignment = new JsonObject();
            assignment.addProperty("ProductCode", free);
            assignment.addProperty("UserProductCode", "UP" + randomDigits(6));
            assignment.addProperty("ValidityStartDate", BackendServer.now());
            assignment.addProperty("ValidityEndDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
            owned.add(assignment);
            s.write("users", users);
        }
        return BackendServer.success("Course assigned");
    }

    private JsonObject courseDb(Call call) throws IOException {
        String product = ownedProduct(call, call.param(1));
        CourseDb.build(s, product);
        JsonObject answer = new JsonObject();
        answer.addProperty("coursedbpath", BackendServer.rootUrl() + "files/coursedb/" + product + ".zip");
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    private Reply courseDbFile(Call call) throws IOException {
        return new Reply(CourseDb.zip(s, call.param(1)), "application/zip");
    }

    private JsonObject forgotPassword(Call call) {
        JsonArray users = s.read("users").getAsJsonArray();
        String name = call.query.getOrDefault("username", "");
        String email = call.query.getOrDefault("email", "");
        JsonObject user = name.isEmpty() ? null : BackendServer.find(users, "UserName", name);
        if (user == null && !email.isEmpty()) {
            user = BackendServer.find(users, "EmailId", email);
        }
        if (user == null) {
            throw new Fail(400, "No account is registered under " + (name.isEmpty() ? email : name));
        }
        String password = randomDigits(8);
        user.addProperty("Password", password);
        s.write("users", users);
        JsonArray outbox = s.read("outbox").getAsJsonArray();
        JsonObject mail = new JsonObject();
        mail.add("To", user.get("EmailId"));
        mail.addProperty("Subject", "Your new password");
        mail.addProperty("Body", "Your password has been reset. Your new password is " + password);
        outbox.add(mail);
        s.write("outbox", outbox);
        return BackendServer.success("A new password has been sent to your e-mail address");
    }

    private JsonObject changePassword(Call call) {
        JsonArray users = s.read("users").getAsJsonArray();
        JsonObject user = BackendServer.find(users, "UserCode", s.user(call).get("UserCode").getAsString());
        if (!user.get("Password").getAsString().equals(call.query.getOrDefault("old", ""))) {
            throw new Fail(400, "The old password is not correct");
        }
        if (call.query.getOrDefault("new", "").isEmpty()) {
            throw new Fail(400, "The new password is empty");
        }
        user.addProperty("Password", call.query.get("new"));
        s.write("users", users);
        return BackendServer.success("Password changed");
    }

    /** Stores the picture sent (Base64, as the app encodes it) on the signed-in user it names. */
    private JsonObject profilePic(Call call) {
        JsonObject sent = call.json();
        JsonArray users = s.read("users").getAsJsonArray();
        JsonObject user = BackendServer.find(users, "UserCode", s.user(call).get("UserCode").getAsString());
        if (!sent.has("UserCode") || !user.get("UserCode").getAsString().equals(sent.get("UserCode").getAsString())) {
            throw new Fail(403, "Access to another user's data is not allowed");
        }
        user.add("ProfilePic", sent.get("ProfilePic"));
        s.write("users", users);
        return BackendServer.success("Profile picture updated");
    }

    private JsonObject logout(Call call) {
        s.user(call);
        JsonArray sessions = s.read("sessions").getAsJsonArray();
        sessions.remove(BackendServer.find(sessions, "Token", call.header("Token")));
        s.write("sessions", sessions);
        return BackendServer.success("Logged out");
    }

    // ---- helpers ----

    private String registeredDevice(Call call) {
        String code = call.header("DeviceCode");
        if (code.isEmpty() || s.find("devices", "DeviceCode", code) == null) {
            throw new Fail(400, "This device is not registered");
        }
        return code;
    }

    /** The signed-in user, who must be the user the path names. */
    private JsonObject sameUser(Call call) {
        JsonObject user = s.user(call);
        if (!user.get("UserCode").getAsString().equalsIgnoreCase(call.param(1))) {
            throw new Fail(403, "Access to another user's data is not allowed");
        }
        return user;
    }

    /** The product code, when the signed-in user owns that product. */
    private String ownedProduct(Call call, String productCode) {
        JsonObject user = s.user(call);
        if (BackendServer.find(user.getAsJsonArray("Products"), "ProductCode", productCode) == null) {
            throw new Fail(403, "This course is not assigned to you");
        }
        return productCode;
    }

    private int serverSetting(String name) {
        return s.read("config").getAsJsonObject().getAsJsonObject("server").get(name).getAsInt();
    }

    private static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
