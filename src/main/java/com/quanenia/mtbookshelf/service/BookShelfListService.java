/*
 * Keeps the locally stored book shelf for one course and user in step with the server. Each intent
 * supplies course and user codes. The service asks the web service for the book list and streams
 * the JSON response into subjects with their books and authors on a background task. It then
 * writes subjects, books and authors to the content provider as three batches in that order. The
 * course and user code fields are shared by the intent thread and the save task and are guarded by
 * one lock. Each batch relies on database ids copied onto the parsed objects after the batch
 * before it is applied.
 */
package com.quanenia.mtbookshelf.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.quanenia.mtbookshelf.R;
import com.quanenia.mtbookshelf.dao.BookDao;
import com.quanenia.mtbookshelf.dao.SectionDao;
import com.quanenia.mtbookshelf.dao.SubjectDao;
import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.model.BookAuthor;
import com.quanenia.mtbookshelf.model.BookShelf;
import com.quanenia.mtbookshelf.provider.BookContract;
import com.quanenia.mtbookshelf.utils.PrefUtils;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.lorritra.AppScreen;

public class BookShelfListService extends IntentService {

    /**
     * Returned to any client that binds; LocalBinder declares nothing of its own, so a bound
     * client gets no methods from it.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Held while an intent writes the two code fields and for the whole of a save, so a new intent
     * cannot change the codes that the DAO queries read partway through saveBookList.
     */
    private final Object mSaveLock = new Object();
    /**
     * Read by every DAO query in the save and written into inserted rows; set by the latest intent
     * and reset to the fetch's own codes just before each save.
     */
    private String mCourseCode;
    private String mUserCode;

    /**
     * IntentService hands intents to onHandleIntent one at a time on a worker thread; the name
     * passed here labels that thread.
     */
    public BookShelfListService() {
        super("RoboBookShelfService");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Service", "Stopped");
    }

    @Override
    protected void onHandleIntent(final Intent p_Intent) {
        // A null intent leaves both fields as the previous intent set them.
        if (p_Intent != null) {
            synchronized (mSaveLock) {
                mCourseCode = p_Intent.getStringExtra("courseCode");
                mUserCode = p_Intent.getStringExtra("userCode");
            }
        }
        // Both codes are needed because they scope every query the save makes and every row it
        // inserts.
        if (mCourseCode != null && mUserCode != null) {
            fetchBookDetails(p_Intent);
        }
    }

    /*
     * Requests the book details of the current course from the server
     */
    private void fetchBookDetails(final Intent p_Intent) {
        // Snapshot of the codes at request time; the callback and the later save use these even if
        // another intent has changed the fields by then.
        final String courseCode = mCourseCode;
        final String userCode = mUserCode;
        ApiManager.getInstance(getBaseContext()).getWebService().fetchBookList(
                courseCode, AppScreen.RequestType.BOOK_DETAILS,
                new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem p_SyncItem) {

                        // The response body arrives as the item's name; a missing body or the
                        // literal text "null" is not parsed. Parsing continues on its own task, so
                        // the result below is sent without waiting for the save.
                        if (p_SyncItem.getName() != null && !p_SyncItem.getName().equalsIgnoreCase("null")) {
                            try {
                                parseBookListJson(p_SyncItem.getName(), courseCode, userCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The caller passes its ResultReceiver under the service's class name;
                        // code 1000 with no data is sent here and again in onSyncEnd.
                        ResultReceiver receiver = p_Intent.getParcelableExtra("com.quanenia.mtbookshelf.service.BookShelfListService");
                        receiver.send(1000, null);
                    }

                    @Override
                    public void onSyncEnd(SyncItem p_SyncItem) {
                        // Sent here too, so a caller can receive code 1000 more than once for one
                        // fetch.
                        ResultReceiver receiver = p_Intent.getParcelableExtra("com.quanenia.mtbookshelf.service.BookShelfListService");
                        receiver.send(1000, null);
                    }
                });
    }

    /*
     * It parses the subject list requested from server
     */
    private void parseSubjects(JsonReader reader, String key, CopyOnWriteArrayList<BookShelf> listSubjects)
            throws IOException {
        // Walks the stream with the reader's own nesting; key holds the last name read, so it
        // names the value that comes next, and a nested call starts with the caller's key.
        while (reader.hasNext()) {
            switch (reader.peek()) {
                // An object under the name "Add" is walked by nested calls until it closes; any
                // other object is opened and its members are read by this same loop.
                case BEGIN_OBJECT:
                    reader.beginObject();
                    if ("Add".equals(key)) {
                        while (reader.hasNext()) {
                            parseSubjects(reader, key, listSubjects);
                        }
                        reader.endObject();
                    }
                    break;
                case END_OBJECT:
                    reader.endObject();
                    break;
                case BEGIN_ARRAY:
                    reader.beginArray();
                    // Only an array named "subject" is bound: Gson maps each element to a
                    // BookShelf and null results are dropped. Any other array is opened and its
                    // elements are walked here.
                    if ("subject".equals(key)) {
                        while (reader.hasNext()) {
                            BookShelf bookShelf = new Gson().fromJson(reader, BookShelf.class);
                            if (bookShelf != null) {
                                listSubjects.add(bookShelf);
                            }
                        }
                        reader.endArray();
                    }
                    break;
                case END_ARRAY:
                    reader.endArray();
                    break;
                case NAME:
                    key = reader.nextName();
                    // The value of "ludt" is skipped at once; other names leave their value for
                    // the next pass of the loop.
                    if ("ludt".equals(key)) {
                        reader.skipValue();
                    }
                    break;
                // Strings, numbers, booleans and nulls are skipped.
                default:
                    reader.skipValue();
                    break;
            }
        }
    }

    /*
     * It calls the method parseSubjects and saveBookList to parse the requested
     * Subject list in background and insert those values in database
     */
    private void parseBookListJson(final String p_JsonString, final String courseCode, final String userCode) {

        // Parsing and saving run on the task's background thread; nothing waits on its result.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // Nothing is saved when an IOException stops parsing.
                JsonReader reader = new JsonReader(new StringReader(p_JsonString));
                CopyOnWriteArrayList<BookShelf> listSubjects = new CopyOnWriteArrayList<BookShelf>();
                try {
                    parseSubjects(reader, null, listSubjects);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    return null;
                }
                // An empty or unrecognised response leaves the stored shelf untouched.
                if (listSubjects.size() > 0) {
                    synchronized (mSaveLock) {
                        // The fields are reset to the codes this fetch was made with because the
                        // DAO queries inside saveBookList read the fields. Holding the lock stops
                        // onHandleIntent from changing them during the save.
                        mCourseCode = courseCode;
                        mUserCode = userCode;
                        saveBookList(listSubjects);
                    }
                }
                Log.e("After Parsing", new Gson().toJson(listSubjects));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Deletes the stored authors of this course's and user's books and builds insert operations
     * for the authors of every book in the subject list
     *
     * @param p_Operations    - List of operation which will be performed
     * @param p_ListSubjectId - List of subjects fetched from webservice whose book authors will be
     *                        saved into database
     */
    private void buildSectionOperations(
            ArrayList<ContentProviderOperation> p_Operations,
            CopyOnWriteArrayList<BookShelf> p_ListSubjectId) {

        // The call here takes no course or user argument, so only the author rows whose book is
        // one of this course's and user's stored books are deleted; authors are re-inserted for
        // every parsed book.
        @SuppressWarnings("static-access")
        CopyOnWriteArrayList<BookAuthor> listAuthors = SectionDao.getAuthors(this);
        // Books are read after the book batch has been applied, so this set also holds the ids of
        // books inserted in this sync.
        HashSet<Integer> courseBookIds = new HashSet<Integer>();
        for (Book book : BookDao.getBooks(this, mCourseCode, mUserCode)) courseBookIds.add(book.getId());
        // Deletes are queued before any insert, so within the one batch the old author rows are
        // removed first.
        for (int iBookAuthors = 0; iBookAuthors < listAuthors.size(); iBookAuthors++) {
            if (!courseBookIds.contains(listAuthors.get(iBookAuthors).getBookId())) continue;
            p_Operations
                    .add(ContentProviderOperation
                            .newDelete(
                                    BookContract.BookAuthorContract
                                            .withId(listAuthors
                                                    .get(iBookAuthors).getId()))
                            .build());
        }
        // Each author's book_id is the book's database id, copied onto it by assignExistingBookIds
        // before this runs. Example: a subject with two books of 3 and 1 authors yields 4 inserts.
        int iSubjectListSize = p_ListSubjectId.size();
        for (int i = 0; i < iSubjectListSize; i++) {
            int theListBookDetailSize = p_ListSubjectId.get(i)
                    .getBookDetailList().size();
            for (int iBookList = 0; iBookList < theListBookDetailSize; iBookList++) {
                int iBookAuthorListSize = p_ListSubjectId.get(i)
                        .getBookDetailList().get(iBookList).getBookAuthors()
                        .size();
                for (int iBookAuthorList = 0; iBookAuthorList < iBookAuthorListSize; iBookAuthorList++) {
                    BookAuthor bookAuthor = p_ListSubjectId.get(i)
                            .getBookDetailList().get(iBookList).getBookAuthors()
                            .get(iBookAuthorList);
                    p_Operations
                            .add(ContentProviderOperation
                                    .newInsert(BookContract.BookAuthorContract.CONTENT_URI)
                                    .withValue(
                                            "book_id",
                                            p_ListSubjectId.get(i)
                                                    .getBookDetailList()
                                                    .get(iBookList).getId())
                                    .withValue("name",
                                            bookAuthor.getName())
                                    .withValue(
                                            "description",
                                            bookAuthor.getDescription())
                                    .build());
                }
            }
        }
    }

    /**
     * saves category,book and author list
     *
     * @param p_ListBook
     */
    private void saveBookList(
            final CopyOnWriteArrayList<BookShelf> p_ListBook) {
        // The batches must run in this order because books need the subject ids, and authors need
        // the book ids, that the assign calls copy from the database after each batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        buildSubjectOperations(operations, p_ListBook);
        // A failed batch is only printed; the later steps still run against whatever the database
        // then holds.
        if (operations.size() > 0) {
            try {
                getContentResolver().applyBatch(
                        getResources().getString(
                                R.string.app_ebook_content_authority),
                        operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        // Runs after the subject batch so newly inserted subjects are found by code and their row
        // ids land on the parsed objects; buildBookOperations writes these as category_id.
        assignExistingSubjectIds(p_ListBook);
        Log.e("Updating Category ID", new Gson().toJson(p_ListBook));

        operations.clear();
        buildBookOperations(operations, p_ListBook);
        if (operations.size() > 0) {
            try {
                getContentResolver().applyBatch(
                        getResources().getString(
                                R.string.app_ebook_content_authority),
                        operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        // Runs after the book batch so inserted books get their new row ids, which
        // buildSectionOperations writes as book_id.
        assignExistingBookIds(p_ListBook);
        Log.e("Updating BOOK ID", new Gson().toJson(p_ListBook));

        ArrayList<ContentProviderOperation> operationsAuthorSection = new ArrayList<ContentProviderOperation>();
        buildSectionOperations(operationsAuthorSection, p_ListBook);
        Log.e("AuthorOperation", "" + operationsAuthorSection.size());
        if (operationsAuthorSection.size() > 0) {
            try {
                getContentResolver().applyBatch(
                        getResources().getString(
                                R.string.app_ebook_content_authority),
                        operationsAuthorSection);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        // Records the time of this write in milliseconds since the epoch, even if a batch above
        // failed.
        PrefUtils.saveLong(this, "book_shelf_update_time", new Date().getTime());

        // One notification for the book table URI, with no observer excluded and no network sync
        // requested.
        getContentResolver().notifyChange(BookContract.BookTable.CONTENT_URI, null, false);

    }

    /**
     * It compares previous local saves books with updated and new list of book
     * provided from webservice and do the operations to save data in database
     *
     * @param p_Operations
     * @param p_ListSubjectId
     */
    private void buildBookOperations(
            ArrayList<ContentProviderOperation> p_Operations,
            CopyOnWriteArrayList<BookShelf> p_ListSubjectId) {

        // Stored books for the current course and user, keyed below by web id; when two share a
        // web id the later one wins the map slot.
        @SuppressWarnings("static-access")
        CopyOnWriteArrayList<Book> listBook = BookDao.getBooks(
                this, mCourseCode, mUserCode);
        HashMap<String, Book> hashBook_DBBooks = new HashMap<String, Book>();
        for (int iBook = 0; iBook < listBook.size(); iBook++) {
            hashBook_DBBooks.put(
                    listBook.get(iBook).getBookWebId(),
                    listBook.get(iBook));
        }
        int iListBookSize = p_ListSubjectId.size();
        for (int iBook = 0; iBook < iListBookSize; iBook++) {
            Book bookID_Old = null; // first assume it's a NEW book

            int theListBookDetailSize = p_ListSubjectId.get(iBook)
                    .getBookDetailList().size();
            for (int iBookDetailList = 0; iBookDetailList < theListBookDetailSize; iBookDetailList++) {
                Book book = p_ListSubjectId.get(iBook)
                        .getBookDetailList().get(iBookDetailList);
                // A web id that is already stored becomes an update of that row. Download status,
                // user id and course id are kept from the stored row, the rest comes from the
                // server, and category_id is the parent subject's database id.
                if (hashBook_DBBooks.containsKey(book.getBookWebId())) {
                    bookID_Old = hashBook_DBBooks
                            .get(book.getBookWebId());
                    p_Operations
                            .add(ContentProviderOperation
                                    .newUpdate(
                                            BookContract.BookTable.withId(hashBook_DBBooks
                                                    .get(book.getBookWebId()).getId()))
                                    .withValue(
                                            "category_id",
                                            p_ListSubjectId.get(iBook).getId())
                                    .withValue("book_web_id",
                                            book.getBookWebId())
                                    .withValue("book_name",
                                            book.getName())
                                    .withValue(
                                            "author_count",
                                            book.getBookAuthors().size())
                                    .withValue("metadata",
                                            book.getMetaData())
                                    .withValue("total_pages",
                                            book.getTotalPages())
                                    .withValue("base_url",
                                            book.getBaseUrl())
                                    .withValue("thumbnail",
                                            book.getThumbnail())
                                    .withValue("dburl",
                                            book.getDbUrl())
                                    .withValue("dlstatus",
                                            bookID_Old.isDownloaded())
                                    .withValue("isbn",
                                            book.getIsbn())
                                    .withValue("type",
                                            (book.isOnline() ? "true"
                                                    : "false"))
                                    .withValue("userid", bookID_Old.getUserId())
                                    .withValue("courseID", bookID_Old.getCourseId())
                                    .withValue("displayname", book.getBookDisplayName())
                                    .build());
                    // Removing the match leaves in the map only books the server no longer lists;
                    // a second copy of the same web id later in the response then becomes an
                    // insert.
                    hashBook_DBBooks.remove(book.getBookWebId());
                } else {
                    // New books are marked downloaded ("true") unless the server flags them
                    // online. Example: isOnline true gives dlstatus "false" and type "true".
                    p_Operations
                            .add(ContentProviderOperation
                                    .newInsert(
                                            BookContract.BookTable.CONTENT_URI)
                                    .withValue(
                                            "category_id",
                                            p_ListSubjectId.get(iBook).getId())
                                    .withValue(
                                            "book_web_id",
                                            book.getBookWebId())
                                    .withValue("book_name",
                                            book.getName())
                                    .withValue("author_count",
                                            book.getBookAuthors().size())
                                    .withValue("metadata",
                                            book.getMetaData())
                                    .withValue("total_pages",
                                            book.getTotalPages())
                                    .withValue("base_url",
                                            book.getBaseUrl())
                                    .withValue("thumbnail",
                                            book.getThumbnail())
                                    .withValue("dburl",
                                            book.getDbUrl())
                                    .withValue(
                                            "dlstatus",
                                            (book.isOnline() ? "false" : "true"))
                                    .withValue("isbn",
                                            book.getIsbn())
                                    .withValue("type",
                                            (book.isOnline() ? "true" : "false"))
                                    .withValue("userid", mUserCode)
                                    .withValue("courseID", mCourseCode)
                                    .withValue("displayname", book.getBookDisplayName())
                                    .build());
                }

            }

        }

        // What remains are stored books absent from the response; each is deleted by its row id.
        if (hashBook_DBBooks.size() > 0) {
            Iterator<String> keys = hashBook_DBBooks.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                p_Operations
                        .add(ContentProviderOperation.newDelete(
                                BookContract.BookTable
                                        .withId(hashBook_DBBooks.get(key)
                                                .getId())).build());
                keys.remove();
            }
        }
    }

    /**
     * Copies the local database ids of already stored books onto the parsed books
     */
    private void assignExistingBookIds(CopyOnWriteArrayList<BookShelf> listSubjectId) {
        // Read after the book batch, so inserted books are found too; a parsed book with no stored
        // match keeps whatever id it was parsed with.
        CopyOnWriteArrayList<Book> listBook = BookDao.getBooks(this,
                mCourseCode, mUserCode);

        HashMap<String, Book> hashBook_DBBooks = new HashMap<String, Book>();

        for (int iBook = 0; iBook < listBook.size(); iBook++) {
            hashBook_DBBooks.put(listBook.get(iBook).getBookWebId(), listBook.get(iBook));
        }

        int iListBookSize = listSubjectId.size();
        for (int iBook = 0; iBook < iListBookSize; iBook++) {
            int theListBookDetailSize = listSubjectId.get(iBook).getBookDetailList().size();
            for (int iBookDetailList = 0; iBookDetailList < theListBookDetailSize; iBookDetailList++) {
                Book book = listSubjectId.get(iBook).getBookDetailList().get(iBookDetailList);
                if (hashBook_DBBooks.containsKey(book.getBookWebId())) {
                    book.setId(hashBook_DBBooks.get(book.getBookWebId()).getId());
                }

            }
        }
    }

    /**
     * compares previous saved subjects with new subject list provided from webservice
     * and builds the operations to save them
     */
    private void buildSubjectOperations(ArrayList<ContentProviderOperation> operations,
                                        CopyOnWriteArrayList<BookShelf> updatedList) {
        // Matches subjects by code against the stored ones for this user and course: a match
        // updates its row, an unmatched code inserts one, and leftover stored subjects are
        // deleted. Any exception is only printed, and operations queued before it stay in the list
        // for saveBookList to apply.
        try {
            CopyOnWriteArrayList<BookShelf> oldList = SubjectDao.getSubjects(this, mUserCode, mCourseCode);
            HashMap<String, BookShelf> oldListMap = new HashMap<String, BookShelf>();
            for (int iOldSubject = 0; iOldSubject < oldList.size(); iOldSubject++) {
                oldListMap.put(oldList.get(iOldSubject).getCode(), oldList.get(iOldSubject));
            }

            for (int iNewSubject = 0; iNewSubject < updatedList.size(); iNewSubject++) {
                if (oldListMap.containsKey(updatedList.get(iNewSubject).getCode())) {
                    BookShelf subject = updatedList.get(iNewSubject);
                    operations.add(ContentProviderOperation
                            .newUpdate(BookContract.CategoryContract.withId(oldListMap.get(subject.getCode()).getId()))
                            .withValue("name",
                                    subject.getName())
                            .withValue("code",
                                    subject.getCode())
                            .withValue("books_count",
                                    subject.getBookDetailList().size())
                            .withValue("CategoryUserId", mUserCode)
                            .withValue("CategoryCourseID", mCourseCode)
                            .build());
                    // Removal keeps only unmatched stored subjects for the delete pass; a code
                    // repeated in the response inserts a second row.
                    oldListMap.remove(updatedList.get(iNewSubject).getCode());
                } else {
                    BookShelf subject = updatedList.get(iNewSubject);
                    operations.add(ContentProviderOperation.newInsert(BookContract.CategoryContract.CONTENT_URI)
                            .withValue("name",
                                    subject.getName())
                            .withValue("code",
                                    subject.getCode())
                            .withValue("books_count",
                                    subject.getBookDetailList().size())
                            .withValue("CategoryUserId", mUserCode)
                            .withValue("CategoryCourseID", mCourseCode)
                            .build());
                }
            }
            if (oldListMap.size() > 0) {
                Iterator<String> keys = oldListMap.keySet().iterator();

                while (keys.hasNext()) {
                    String key = keys.next();

                    operations.add(ContentProviderOperation
                            .newDelete(BookContract.CategoryContract.withId(oldListMap.get(key).getId()))
                            .build());

                    keys.remove();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies stored row ids onto parsed subjects with the same code. It runs after the subject
     * batch so new rows are included, and subjects with no match keep their parsed id.
     */
    private void assignExistingSubjectIds(CopyOnWriteArrayList<BookShelf> updatedList) {
        CopyOnWriteArrayList<BookShelf> oldList = SubjectDao.getSubjects(this, mUserCode, mCourseCode);
        HashMap<String, BookShelf> oldListMap = new HashMap<String, BookShelf>();
        for (int iOldSubject = 0; iOldSubject < oldList.size(); iOldSubject++) {
            oldListMap.put(oldList.get(iOldSubject).getCode(), oldList.get(iOldSubject));
        }
        for (int iNewSubject = 0; iNewSubject < updatedList.size(); iNewSubject++) {
            if (oldListMap.containsKey(updatedList.get(iNewSubject).getCode())) {
                updatedList.get(iNewSubject).setId(oldListMap.get(updatedList.get(iNewSubject).getCode()).getId());
            }
        }
    }

    /**
     * Returned from onBind; it adds nothing to Binder.
     */
    public class LocalBinder extends Binder {

    }
}
