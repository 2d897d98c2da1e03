// Stands in for the backend's course database files: builds a product's course database with the
// app's own schema (CourseDatabaseHelper) from the product's rows in the data files content*.json
// (content.json and one file per part of the app, e.g. content-tests.json), and packs it as
// <product>.zip holding <product>/<product>.db, the layout the app unpacks. A value may name a day
// relative to the day the stand-in starts (BackendServer.relativeDates), so dated rows suit any run.
package backend;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanenia.database.CourseDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer.Fail;

final class CourseDb {

    private CourseDb() {
    }

    /** Builds the product's database and its zip under target/backend/files/coursedb/. */
    static synchronized File build(BackendServer s, String productCode) throws IOException {
        List<JsonObject> contents = new ArrayList<>();
        for (String name : contentFiles(s)) {
            JsonObject content = BackendServer.find(s.read(name).getAsJsonArray(), "ProductCode", productCode);
            if (content != null) {
                contents.add(content);
            }
        }
        if (contents.isEmpty()) {
            throw new Fail(404, "No course database for " + productCode);
        }
        File dir = new File(s.dir, "files/coursedb");
        File db = new File(dir, productCode + "/" + productCode + ".db");
        db.getParentFile().mkdirs();
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            CourseDatabaseHelper.createTables(database);
            for (JsonObject content : contents) {
                for (Map.Entry<String, JsonElement> table : content.getAsJsonObject("tables").entrySet()) {
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        ContentValues values = new ContentValues();
                        for (Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet()) {
                            values.put(column.getKey(), column.getValue().getAsString());
                        }
                        database.insertOrThrow(table.getKey(), null, values);
                    }
                }
            }
        } finally {
            database.close();
        }
        File zip = new File(dir, productCode + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(productCode + "/" + productCode + ".db"));
            out.write(Files.readAllBytes(db.toPath()));
            out.closeEntry();
        }
        return zip;
    }

    /** The names of the data files that hold course database rows: content.json, content-*.json. */
    static List<String> contentFiles(BackendServer s) {
        List<String> names = new ArrayList<>();
        String[] files = s.dir.list((d, name) -> name.startsWith("content") && name.endsWith(".json"));
        for (String file : files == null ? new String[0] : files) {
            names.add(file.substring(0, file.length() - ".json".length()));
        }
        Collections.sort(names);
        return names;
    }

    /** The zip's bytes; there is one only after a signed-in owner of the product asked for it. */
    static byte[] zip(BackendServer s, String productCode) throws IOException {
        File zip = new File(s.dir, "files/coursedb/" + productCode + ".zip");
        if (!zip.exists()) {
            throw new Fail(404, "No such file");
        }
        return Files.readAllBytes(zip.toPath());
    }
}
