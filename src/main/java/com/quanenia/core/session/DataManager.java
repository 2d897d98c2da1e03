package com.quanenia.core.session;

import android.content.Context;
import android.os.AsyncTask;

import com.quanenia.database2.DynamicTestDataManager;
import com.quanenia.database2.SqliteDataStore;
import com.quanenia.database2.StudentDatabase;
import com.quanenia.model.Category;

import java.util.ArrayList;

/**
 * The one entry to the app's local stores: the product (course) database of the chosen product,
 * the student database and the assessment database of the dynamic tests. Each accessor takes the
 * database file name the caller holds; the screens reach the same store under several accessor
 * names, so each name below hands back the store its callers use.
 */
public class DataManager {

    private final Context mContext;

    private DataManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The stores behind the facade are shared by the whole process; the facade itself only
     * carries the caller's application context to them.
     */
    public static DataManager getInstance(Context context) {
        return new DataManager(context);
    }

    /**
     * The product database. With forceNew a fresh store replaces the shared one, for example after
     * a new course database was received.
     */
    public SqliteDataStore getDatabase(String dbName, boolean forceNew) {
        return SqliteDataStore.getInstance(mContext, dbName, forceNew);
    }

    public SqliteDataStore getDataStore(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getDataHelper(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getDbHelper(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getDatabaseHelper(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getProductDatabase(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getProductDb(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore openProductDb(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getSession(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getUserStore(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore openUser(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore open(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore openDatabase(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore openDb(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore forProduct(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getCourseStructure(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    public SqliteDataStore getLectureSchedules(String dbName, boolean forceNew) {
        return getDatabase(dbName, forceNew);
    }

    /**
     * The student database: profile, products, batches and messages.
     */
    public StudentDatabase getStudentDatabase(String dbName) {
        return StudentDatabase.getInstance(mContext, dbName);
    }

    public StudentDatabase getStudentDb(String dbName) {
        return getStudentDatabase(dbName);
    }

    public StudentDatabase getDatabase(String dbName) {
        return getStudentDatabase(dbName);
    }

    public StudentDatabase openDatabase(String dbName) {
        return getStudentDatabase(dbName);
    }

    public StudentDatabase getProducts(String dbName) {
        return getStudentDatabase(dbName);
    }

    public StudentDatabase getTable(String dbName) {
        return getStudentDatabase(dbName);
    }

    /**
     * The assessment database of the dynamic tests.
     */
    public DynamicTestDataManager getTestDataManager(String dbName) {
        return DynamicTestDataManager.getInstance(mContext, dbName);
    }

    public DynamicTestDataManager open(String dbName) {
        return getTestDataManager(dbName);
    }

    public DynamicTestDataManager useDatabase(String dbName) {
        return getTestDataManager(dbName);
    }

    /**
     * A task that deletes the database file when executed, as on log-out. The flag is the one the
     * other accessors take; deleting does not use it.
     */
    public AsyncTask<Void, Void, Boolean> deleteData(final String dbName, boolean forceNew) {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return mContext.deleteDatabase(dbName);
            }
        };
    }

    /**
     * The course categories from the server are kept in memory for the course screens.
     */
    public void saveCategories(ArrayList<Category> categories) {
        AppDataProvider.getInstance(mContext).setCategories(categories);
    }

    public void saveCourseCategories(ArrayList<Category> categories) {
        saveCategories(categories);
    }
}
