// Stands in for the backend's message services: a user's message list by month (all of it, or what
// changed since the "ludt" the last answer gave), the message types and their recipients, sending a
// message or a reply, uploading its attachments, its send status, and the attachment files.
// Every answer is computed from the data files messages, message-types, message-people and users;
// what is sent is stored in messages (attachments under target/backend/message-files/) and is
// listed to the recipient once it is complete.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

final class MessagesApi {

    /** The send status the app gives a message once all its attachments are uploaded. */
    private static final String COMPLETED = "Completed";

    private final BackendServer s;

    private MessagesApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        MessagesApi api = new MessagesApi(server);
        server.route("GET", "api/messages/types/([^/]+)", api::types);
        server.route("GET", "api/messages/recipients/([^/]+)", api::recipients);
        server.route("POST", "api/messages/send/([^/]+)/([^/]+)", api::send);
        server.route("POST", "api/messages/attachments", api::attachment);
        server.route("GET", "api/messages/([^/]+)/([0-9]+)/([0-9]+)", api::list);
        server.route("GET", "files/messages/([^/]+)/([^/]+)", api::file);
    }

    /** The threads of the month the user sent or received, with their replies; with ludt only rows changed since. */
    private JsonObject list(Call call) {
        String me = sameUser(call);
        int month = Integer.parseInt(call.param(2));
        int year = Integer.parseInt(call.param(3));
        long since = call.query.containsKey("ludt") ? Long.parseLong(call.query.get("ludt")) : -1;
        String monthPrefix = String.format("%04d-%02d", year, month);
        JsonArray messages = messages();
        JsonArray list = new JsonArray();
        for (JsonElement e : messages) {
            JsonObject root = e.getAsJsonObject();
            if (!"0".equals(root.get("ParentMessageId").getAsString()) || !party(root, me)
                    || !root.get("ModifiedTime").getAsString().startsWith(monthPrefix)) {
                continue;
            }
            // a thread moved up by the user's own reply is not sent back to them
            if (root.get("Stamp").getAsLong() > since && !me.equals(text(root, "MovedBy", ""))) {
                list.add(row(root, root, me));
            }
            for (JsonElement r : messages) {
                JsonObject reply = r.getAsJsonObject();
                if (reply.get("ParentMessageId").getAsString().equals(root.get("MessageID").getAsString())
                        && (delivered(reply) || me.equals(reply.get("From").getAsString()))
                        && reply.get("Stamp").getAsLong() > since) {
                    list.add(row(reply, root, me));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("MessageList", list);
        answer.addProperty("ludt", String.valueOf(System.currentTimeMillis()));
        return answer;
    }

    /** The types that have someone other than the user to write to. */
    private JsonObject types(Call call) {
        String me = sameUser(call);
        JsonArray types = new JsonArray();
        for (JsonElement e : s.read("message-types").getAsJsonArray()) {
            JsonObject type = e.getAsJsonObject();
            if (recipientsOf(type, me).size() > 0) {
                JsonObject t = new JsonObject();
                t.addProperty("MessageName", type.get("MessageName").getAsString());
                t.addProperty("MessageCode", type.get("MessageCode").getAsString());
                types.add(t);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("MessageTypeData", types);
        return answer;
    }

    /** The recipients of the type asked for, or of every type. */
    private JsonObject recipients(Call call) {
        String me = sameUser(call);
        String typeCode = call.query.get("type");
        JsonArray data = new JsonArray();
        for (JsonElement e : s.read("message-types").getAsJsonArray()) {
            JsonObject type = e.getAsJsonObject();
            if (typeCode != null && !typeCode.equalsIgnoreCase(type.get("MessageCode").getAsString())) {
                continue;
            }
            for (JsonElement code : recipientsOf(type, me)) {
                if (BackendServer.find(data, "UserCode", code.getAsString()) == null) {
                    JsonObject person = person(code.getAsString());
                    JsonObject r = new JsonObject();
                    r.addProperty("UserName", person.get("Name").getAsString());
                    r.addProperty("UserCode", code.getAsString());
                    r.addProperty("RoleName", person.get("RoleName").getAsString());
                    data.add(r);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("RecipientData", data);
        return answer;
    }

    /**
     * With a body: a new message (ParentMessageId "0", to the body's UserID, who must be a recipient
     * of its type) or a reply in a thread the user takes part in. Without one: the message's new
     * send status.
     */
    private JsonObject send(Call call) {
        String me = s.user(call).get("UserCode").getAsString();
        String id = call.param(1);
        String status = call.param(2);
        JsonArray messages = messages();
        if (call.body.trim().isEmpty()) {
            JsonObject message = BackendServer.find(messages, "MessageID", id);
            if (message == null || !me.equals(message.get("From").getAsString())) {
                throw new Fail(404, "No such message: " + id);
            }
            message.addProperty("SendStatus", status);
            deliverIfComplete(message, messages);
            s.write("messages", messages);
            return BackendServer.success("Message status is " + status);
        }
        JsonObject body = call.json();
        if (BackendServer.find(messages, "MessageID", id) != null) {
            throw new Fail(400, "Message " + id + " was sent already");
        }
        JsonObject message = new JsonObject();
        message.addProperty("MessageID", id);
        String parentId = text(body, "ParentMessageId", "0");
        message.addProperty("ParentMessageId", parentId);
        message.addProperty("From", me);
        if ("0".equals(parentId)) {
            String to = text(body, "UserID", "");
            String typeCode = text(body, "MessageType", "");
            JsonObject type = BackendServer.find(s.read("message-types").getAsJsonArray(), "MessageCode", typeCode);
            if (type == null || !recipientsOf(type, me).contains(new JsonPrimitive(to))) {
                throw new Fail(400, "The recipient cannot receive messages of this type");
            }
            message.addProperty("To", to);
            message.addProperty("MessageType", typeCode);
        } else {
            JsonObject parent = BackendServer.find(messages, "MessageID", parentId);
            if (parent == null || !party(parent, me)) {
                throw new Fail(404, "No such message: " + parentId);
            }
        }
        message.addProperty("Subject", text(body, "SubTitle", ""));
        message.addProperty("Content", text(body, "Content", ""));
        stamp(message, new Date());
        message.addProperty("IsReply", 1);
        message.addProperty("AttachmentCount", body.has("AttachmentCount") ? body.get("AttachmentCount").getAsInt() : 0);
        message.add("Attachments", new JsonArray());
        message.addProperty("SendStatus", status);
        messages.add(message);
        deliverIfComplete(message, messages);
        s.write("messages", messages);
        JsonObject answer = BackendServer.success("Message saved");
        answer.addProperty("MessageID", id);
        return answer;
    }

    /** One attachment of a message the user sent, as Base64; stored as a file the list links to. */
    private JsonObject attachment(Call call) throws IOException {
        String me = s.user(call).get("UserCode").getAsString();
        JsonObject body = call.json();
        JsonArray messages = messages();
        JsonObject message = BackendServer.find(messages, "MessageID", text(body, "MessageId", ""));
        if (message == null || !me.equals(message.get("From").getAsString())) {
            throw new Fail(404, "No such message: " + text(body, "MessageId", ""));
        }
        String id = message.get("MessageID").getAsString();
        JsonArray details = body.getAsJsonObject("AttachDetailsDataList").getAsJsonArray("AttachDetails");
        for (JsonElement e : details) {
            JsonObject detail = e.getAsJsonObject();
            String name = new File(text(detail, "AttachmentName", "")).getName();
            if (name.isEmpty() || !detail.has("Attachment") || detail.get("Attachment").isJsonNull()) {
                throw new Fail(400, "The attachment has no name or no content");
            }
            File file = new File(s.dir, "message-files/" + id + "/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(detail.get("Attachment").getAsString()));
            JsonObject stored = new JsonObject();
            stored.addProperty("Name", name);
            stored.addProperty("Size", text(detail, "Size", file.length() + " bytes"));
            stored.addProperty("Url", "files/messages/" + id + "/" + name);
            message.getAsJsonArray("Attachments").add(stored);
        }
        deliverIfComplete(message, messages);
        s.write("messages", messages);
        return BackendServer.success("Attachment saved");
    }

    /** An attachment: an uploaded one, or one that came with the data files. */
    private Reply file(Call call) throws IOException {
        String path = "message-files/" + new File(call.param(1)).getName() + "/" + new File(call.param(2)).getName();
        File file = new File(s.dir, path);
        if (!file.exists()) {
            file = new File(BackendServer.SEED_DIR, path);
        }
        if (!file.exists()) {
            throw new Fail(404, "No such file");
        }
        return new Reply(Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    // ---- rules ----

    /**
     * A message reaches its recipient once every attachment it announced is in, and, when it has
     * attachments, once the app has called it complete. A delivered reply moves its thread up.
     */
    private static void deliverIfComplete(JsonObject message, JsonArray messages) {
        int count = message.get("AttachmentCount").getAsInt();
        boolean complete = message.getAsJsonArray("Attachments").size() >= count
                && (count == 0 || COMPLETED.equalsIgnoreCase(message.get("SendStatus").getAsString()));
        if (!complete || delivered(message)) {
            return;
        }
        message.addProperty("Delivered", true);
        Date now = new Date();
        stamp(message, now);
        if (!"0".equals(message.get("ParentMessageId").getAsString())) {
            JsonObject root = BackendServer.find(messages, "MessageID", message.get("ParentMessageId").getAsString());
            root.addProperty("ModifiedTime", format(now));
            root.addProperty("Stamp", now.getTime());
            root.addProperty("MovedBy", message.get("From").getAsString());
        }
    }

    private static boolean delivered(JsonObject message) {
        return message.has("Delivered") && message.get("Delivered").getAsBoolean();
    }

    /** The sender sees a thread from the start; the recipient once it is delivered. */
    private static boolean party(JsonObject root, String user) {
        return user.equals(root.get("From").getAsString())
                || (user.equals(root.get("To").getAsString()) && delivered(root));
    }

    /** A type's recipients but the user. */
    private static JsonArray recipientsOf(JsonObject type, String user) {
        JsonArray codes = new JsonArray();
        for (JsonElement code : type.getAsJsonArray("Recipients")) {
            if (!code.getAsString().equals(user)) {
                codes.add(code);
            }
        }
        return codes;
    }

    /** A message row as the viewer's list shows it: the other side's name, "Me" for what the viewer sent. */
    private JsonObject row(JsonObject message, JsonObject root, String viewer) {
        boolean mine = viewer.equals(message.get("From").getAsString());
        boolean isRoot = message == root;
        JsonObject other = person(isRoot && mine ? root.get("To").getAsString() : message.get("From").getAsString());
        JsonObject row = new JsonObject();
        row.addProperty("MessageID", message.get("MessageID").getAsString());
        row.addProperty("ParentMessageId", message.get("ParentMessageId").getAsString());
        row.addProperty("Title", mine ? "Me" : other.get("Name").getAsString());
        row.addProperty("RoleName", mine && isRoot ? other.get("Name").getAsString() : other.get("RoleName").getAsString());
        row.addProperty("SubTitle", message.get("Subject").getAsString());
        row.addProperty("Content", message.get("Content").getAsString());
        row.addProperty("DateTime", message.get("DateTime").getAsString());
        row.addProperty("ModifiedTime", message.get("ModifiedTime").getAsString());
        row.addProperty("UserID", isRoot ? other.get("UserCode").getAsString() : message.get("From").getAsString());
        row.addProperty("IsReply", message.get("IsReply").getAsInt());
        row.addProperty("IsDeleted", 0);
        JsonArray urls = new JsonArray();
        for (JsonElement a : message.getAsJsonArray("Attachments")) {
            JsonObject url = new JsonObject();
            url.addProperty("url", BackendServer.rootUrl() + a.getAsJsonObject().get("Url").getAsString());
            url.addProperty("size", a.getAsJsonObject().get("Size").getAsString());
            urls.add(url);
        }
        row.add("AttachmentUrl", urls.size() > 0 ? urls : null);
        return row;
    }

    /** A user of the app or one of the staff in message-people: code, name and role. */
    private JsonObject person(String code) {
        JsonObject person = BackendServer.find(s.read("message-people").getAsJsonArray(), "UserCode", code);
        if (person != null) {
            return person;
        }
        JsonObject user = s.find("users", "UserCode", code);
        person = new JsonObject();
        person.addProperty("UserCode", code);
        person.addProperty("Name", user == null ? code
                : (user.get("FirstName").getAsString() + " " + user.get("LastName").getAsString()).trim());
        person.addProperty("RoleName", "Student");
        return person;
    }

    /**
     * The messages; the ones the data files bring are dated in the current month (on their Day, but
     * never later than now) the first time they are read.
     */
    private JsonArray messages() {
        JsonArray messages = s.read("messages").getAsJsonArray();
        boolean dated = false;
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (!m.has("DateTime")) {
                Calendar at = Calendar.getInstance();
                int today = at.get(Calendar.DAY_OF_MONTH);
                String[] time = m.get("Time").getAsString().split(":");
                at.set(Calendar.DAY_OF_MONTH, Math.min(m.get("Day").getAsInt(), today));
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                at.set(Calendar.SECOND, Integer.parseInt(time[2]));
                Date when = at.getTime().after(new Date()) ? new Date() : at.getTime();
                stamp(m, when);
                m.addProperty("Delivered", true);
                dated = true;
            }
        }
        if (dated) {
            s.write("messages", messages);
        }
        return messages;
    }

    private static void stamp(JsonObject message, Date when) {
        if (!message.has("DateTime")) {
            message.addProperty("DateTime", format(when));
        }
        message.addProperty("ModifiedTime", format(when));
        message.addProperty("Stamp", when.getTime());
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    private String sameUser(Call call) {
        String me = s.user(call).get("UserCode").getAsString();
        if (!me.equalsIgnoreCase(call.param(1))) {
            throw new Fail(403, "Access to another user's messages is not allowed");
        }
        return me;
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }
}
