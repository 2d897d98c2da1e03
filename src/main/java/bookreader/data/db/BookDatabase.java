package bookreader.data.db;

import android.content.ContentValues;
import android.content.Context;

import bookreader.data.DataSource;
import bookreader.data.helper.DatabaseHelper;
import bookreader.database.DatabaseManager;
import bookreader.state.BookState;

/**
 * The reader's way into a book's page database (the file the book's download unpacked): its pages
 * and glossary, and the last page read.
 */
public class BookDatabase {

    private static BookDatabase instance;
    private final Context mContext;

    private BookDatabase(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BookDatabase getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new BookDatabase(context);
        }
        return instance;
    }

    public DataSource getDataSource(String databasePath, boolean isForceCreate) {
        return DatabaseManager.getInstance(mContext, databasePath, isForceCreate);
    }

    public DatabaseManager getBookPages(String databasePath, boolean isForceCreate) {
        return DatabaseManager.getInstance(mContext, databasePath, isForceCreate);
    }

    /**
     * The reader's current page of the open book, to be written into the book's database by
     * commit(); with no book open there is nothing to write.
     */
    public LastPage savePage(String databasePath, boolean isForceCreate) {
        boolean bookOpen = BookState.getInstance().getBookData().getBookWebId() != null;
        return new LastPage(databasePath, bookOpen ? BookState.getInstance().getCurrPageID() : -1);
    }

    public class LastPage {
        private final String mPath;
        private final int mPageId;

        LastPage(String path, int pageId) {
            mPath = path;
            mPageId = pageId;
        }

        public void commit() {
            if (mPageId < 0) {
                return;
            }
            android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(mContext, mPath).getWritableDatabase();
            try {
                DatabaseHelper.createTables(db);
                ContentValues values = new ContentValues();
                values.put("LastPageID", mPageId);
                db.update("Book", values, null, null);
            } finally {
                db.close();
            }
        }
    }
}
