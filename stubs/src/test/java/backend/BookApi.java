// Stands in for the backend's e-book services: the book details of a course (subjects, books,
// authors), a book's table of contents, and the book's zip (its PDF from stubs/backend/ebook/ and
// its page database), the user's free courses with their free videos and tests, and the store's
// boards that offer a course on a platform (courses, products). Books are
// served only for a course among the signed-in user's products. Every answer is computed from the data files (ebooks, products, users) and the
// book's PDF, whose pages are counted from its page tree.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import bookreader.data.helper.DatabaseHelper;

import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

final class BookApi {

    static final String FILES = BackendServer.SEED_DIR + "/ebook";

    private final BackendServer s;

    private BookApi(BackendServer server) {
        s = server;
    }

    static void register(BackendServer server) {
        BookApi api = new BookApi(server);
        server.route("GET", "api/books/toc/([^/]+)", api::toc);
        server.route("GET", "api/books/([^/]+)", api::books);
        server.route("GET", "files/ebook/([^/]+)\\.zip", api::zip);
        server.route("GET", "api/courses/free/([^/]+)", api::freeCourses);
        server.route("GET", "api/store/courses/([^/]+)/([^/]+)", api::storeBoards);
    }

    /** {"Add": {"subject": [...]}, "ludt": now}: the subjects and books of the course. */
    private JsonObject books(Call call) {
        String course = call.param(1);
        JsonArray subjects = new JsonArray();
        JsonObject shelf = ownedCourse(call, course) ? BackendServer.find(s.read("ebooks").getAsJsonArray(), "CourseCode", course) : null;
        if (shelf != null) {
            for (JsonElement element : shelf.getAsJsonArray("subject")) {
                JsonObject subject = element.getAsJsonObject().deepCopy();
                for (JsonElement b : subject.getAsJsonArray("books")) {
                    JsonObject book = b.getAsJsonObject();
                    String id = book.get("bookid").getAsString();
                    book.remove("toc");
                    book.addProperty("baseurl", BackendServer.rootUrl() + "files/ebook/");
                    book.addProperty("dburl", id + ".zip");
                    book.addProperty("totalpages", pageCount(pdf(id)));
                }
                subjects.add(subject);
            }
        }
        JsonObject add = new JsonObject();
        add.add("subject", subjects);
        JsonObject answer = new JsonObject();
        answer.add("Add", add);
        answer.addProperty("ludt", BackendServer.now());
        return answer;
    }

    /** {"tocitem": [...]}: the book's chapters with their first and last pages. */
    private JsonObject toc(Call call) {
        JsonObject book = book(call.param(1));
        if (!ownedCourse(call, book.get("CourseCode").getAsString())) {
            throw new Fail(403, "The book is not in your courses");
        }
        JsonObject answer = new JsonObject();
        answer.add("tocitem", tocItems(book));
        return answer;
    }

    /**
     * The book's zip as the app unpacks it into its books folder: the PDF as pdf/<name>.pdf and
     * the book's page database <book>.db (the reader's schema: a Book row and one Page row per page
     * of the PDF, each with the chapter of the table of contents it lies in).
     */
    private Reply zip(Call call) throws IOException {
        String id = call.param(1);
        JsonObject book = book(id);
        byte[] pdf = pdf(id);
        File db = new File(s.dir, "files/ebook/" + id + ".db");
        db.getParentFile().mkdirs();
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            DatabaseHelper.createTables(database);
            ContentValues row = new ContentValues();
            row.put("BookID", 1);
            row.put("BookPublishID", id);
            database.insertOrThrow("Book", null, row);
            JsonArray toc = book.getAsJsonArray("toc");
            for (int page = 1; page <= pageCount(pdf); page++) {
                ContentValues values = new ContentValues();
                values.put("PageID", id + "-" + page);
                values.put("BookID", 1);
                values.put("PageSequence", page);
                values.put("PageDisplaySequence", String.valueOf(page));
                for (int t = 0; t < toc.size(); t++) {
                    JsonObject entry = toc.get(t).getAsJsonObject();
                    if (page >= entry.get("start").getAsInt() && page <= entry.get("end").getAsInt()) {
                        values.put("TOCID", t + 1);
                    }
                }
                database.insertOrThrow("Page", null, values);
            }
        } finally {
            database.close();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pdf/" + book.get("name").getAsString() + ".pdf"));
            zip.write(pdf);
            zip.putNextEntry(new ZipEntry(id + ".db"));
            zip.write(Files.readAllBytes(db.toPath()));
        }
        return new Reply(bytes.toByteArray(), "application/zip");
    }

    /**
     * {"ToDay": date, "courses": [...]}: the signed-in user's free (PRIMIUM) products, each with its
     * validity dates and the free videos and tests its product allows.
     */
    private JsonObject freeCourses(Call call) {
        JsonObject user = s.user(call);
        if (!user.get("UserCode").getAsString().equalsIgnoreCase(call.param(1))) {
            throw new Fail(403, "Free courses of the signed-in user only");
        }
        JsonArray catalog = s.read("products").getAsJsonArray();
        JsonArray courses = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("Products")) {
            JsonObject owned = element.getAsJsonObject();
            JsonObject product = BackendServer.find(catalog, "ProductCode", owned.get("ProductCode").getAsString());
            if (product == null || !"PRIMIUM".equals(product.get("SubscriptionType").getAsString())) {
                continue;
            }
            JsonObject course = new JsonObject();
            course.add("courseCode", product.get("ProductCode"));
            course.addProperty("startDate", owned.get("ValidityStartDate").getAsString().substring(0, 10));
            course.addProperty("endDate", owned.get("ValidityEndDate").getAsString().substring(0, 10));
            for (String key : new String[]{"FreeVideo", "FreeTest", "ValidateOn"}) {
                if (product.has(key)) {
                    course.add(key, product.get(key));
                }
            }
            courses.add(course);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ToDay", BackendServer.now().substring(0, 10));
        answer.add("courses", courses);
        return answer;
    }

    /**
     * {"Boards": [...]}: the store's boards (courses.json) that list a product of the course asked
     * (call.param(1)) for the platform asked (call.param(2), a product's ProductPlatformCode), each
     * with its category and those products.
     */
    private JsonObject storeBoards(Call call) {
        s.user(call);
        JsonArray products = s.read("products").getAsJsonArray();
        JsonArray boards = new JsonArray();
        for (JsonElement category : s.read("courses").getAsJsonArray()) {
            for (JsonElement b : category.getAsJsonObject().getAsJsonArray("board")) {
                JsonArray offered = new JsonArray();
                for (JsonElement c : b.getAsJsonObject().getAsJsonArray("course")) {
                    JsonObject product = BackendServer.find(products, "ProductCode", c.getAsJsonObject().get("CourseCode").getAsString());
                    if (product != null && product.get("CourseCode").getAsString().equalsIgnoreCase(call.param(1))
                            && product.get("ProductPlatformCode").getAsString().equalsIgnoreCase(call.param(2))) {
                        JsonObject course = new JsonObject();
                        for (String key : new String[]{"CourseCode", "CourseName", "ProductCode", "ProductName"}) {
                            course.add(key, product.get(key));
                        }
                        offered.add(course);
                    }
                }
                if (offered.size() > 0) {
                    JsonObject board = new JsonObject();
                    board.add("BoardCode", b.getAsJsonObject().get("BoardCode"));
                    board.add("BoardName", b.getAsJsonObject().get("BoardName"));
                    board.add("Category", category.getAsJsonObject().getAsJsonObject("courseCategory").get("name"));
                    board.add("Courses", offered);
                    boards.add(board);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Boards", boards);
        return answer;
    }

    private JsonArray tocItems(JsonObject book) {
        JsonArray items = new JsonArray();
        String id = book.get("bookid").getAsString();
        for (JsonElement element : book.getAsJsonArray("toc")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("tocid", entry.get("tocid"));
            item.add("Title", entry.get("Title"));
            item.add("startpage", label(entry.get("start").getAsInt()));
            item.add("endpage", label(entry.get("end").getAsInt()));
            item.addProperty("pdf", id + ".pdf");
            items.add(item);
        }
        return items;
    }

    private static JsonObject label(int page) {
        JsonObject label = new JsonObject();
        label.addProperty("pageno", page);
        label.addProperty("display", String.valueOf(page));
        return label;
    }

    /** The book with its course code, or a 404. */
    private JsonObject book(String id) {
        for (JsonElement shelf : s.read("ebooks").getAsJsonArray()) {
            for (JsonElement subject : shelf.getAsJsonObject().getAsJsonArray("subject")) {
                JsonObject book = BackendServer.find(subject.getAsJsonObject().getAsJsonArray("books"), "bookid", id);
                if (book != null) {
                    JsonObject copy = book.deepCopy();
                    copy.add("CourseCode", shelf.getAsJsonObject().get("CourseCode"));
                    return copy;
                }
            }
        }
        throw new Fail(404, "No such book: " + id);
    }

    private boolean ownedCourse(Call call, String course) {
        JsonObject user = s.user(call);
        JsonArray catalog = s.read("products").getAsJsonArray();
        for (JsonElement owned : user.getAsJsonArray("Products")) {
            JsonObject product = BackendServer.find(catalog, "ProductCode", owned.getAsJsonObject().get("ProductCode").getAsString());
            if (product != null && product.get("CourseCode").getAsString().equalsIgnoreCase(course)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] pdf(String id) {
        try {
            return Files.readAllBytes(new File(FILES, id + ".pdf").toPath());
        } catch (IOException e) {
            throw new Fail(404, "No file for book " + id);
        }
    }

    /** The /Count of the PDF's page tree root. */
    private static int pageCount(byte[] pdf) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)")
                .matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
