/*
 * Refreshes the table of contents of one book within a course. refreshTocIfStale checks the book's
 * stored TOC timestamp and either asks the web service for the TOC, with this object as listener,
 * or reports completion at once. A response is parsed on a background task and written over the
 * stored entries position by position, with the book's timestamp set in the same batch. Observers
 * of the book's TOC URI are then notified and the callback fires. cancelSync drops pending TOC
 * requests by their tag.
 */
package com.quanenia.mtbookshelf.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.quanenia.mtbookshelf.R;
import com.quanenia.mtbookshelf.dao.BookDao;
import com.quanenia.mtbookshelf.dao.TocDao;
import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.model.TocEntry;
import com.quanenia.mtbookshelf.provider.BookContract;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.database2.RequestQueueManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;

/*
 * Utility class used to fetch book's TOC details.
 */
public class TocSync implements SyncListener {

    /**
     * Local book row id; it keys the stored entries, the book row whose timestamp is set and the
     * URI that is notified.
     */
    int bookId;
    String courseCode;
    /**
     * May be null; invoked on completion whether or not anything was fetched.
     */
    SyncCallback callback;
    Context context;

    public TocSync(Context context, int bookId, String courseCode, SyncCallback callback) {
        this.context = context;
        this.bookId = bookId;
        this.courseCode = courseCode;
        this.callback = callback;
    }

    /*
     * Use to parse book's Table of content parameters and store in to ArrayList object.
     */
    private void parseTocItems(JsonReader json, String key, ArrayList<TocEntry> listTocEntry) throws IOException {
        // Loops until the whole document is read rather than one level, so tokens at every depth
        // pass through this one switch and key keeps the last name seen at any depth.
        while (json.peek() != JsonToken.END_DOCUMENT) {
            switch (json.peek()) {
                case BEGIN_OBJECT:
                    Log.e("Gson", "BEGIN_OBJECT");
                    json.beginObject();
                    break;
                case END_OBJECT:
                    Log.e("Gson", "END_OBJECT");
                    json.endObject();
                    break;
                case BEGIN_ARRAY:
                    Log.e("Gson", "BEGIN_ARRAY");
                    json.beginArray();
                    // An array named "tocitem" at any depth is bound element by element to
                    // TocEntry, and null elements are dropped; other arrays are only opened.
                    if ("tocitem".equals(key)) {
                        while (json.hasNext()) {
                            Log.e("Gson", "Inside tocitem");
                            TocEntry tocEntry = new Gson().fromJson(json, TocEntry.class);
                            Log.e("Gson", "BookToc Parsed");
                            if (tocEntry != null) {
                                listTocEntry.add(tocEntry);
                                Log.e("Gson", "BookToc : " + new Gson().toJson(tocEntry));
                            }
                        }
                        json.endArray();
                        Log.e("Gson", "End bookToc Array");
                    }
                    break;
                case END_ARRAY:
                    Log.e("Gson", "END_ARRAY");
                    json.endArray();
                    break;
                case NAME:
                    Log.e("Gson", "NAME");
                    key = json.nextName();
                    Log.e("Gson", "key : " + key);
                    break;
                // Strings, numbers, booleans and nulls are skipped.
                default:
                    json.skipValue();
                    break;
            }
        }
        Log.e("Gson", "parseBookTocJson Ended");
    }

    /*
     * parse and sees how to save the Table of contents list
     */
    private void parseTocJson(final String response) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                JsonReader reader = new JsonReader(new StringReader(response));
                ArrayList<TocEntry> listTocEntry = new ArrayList<TocEntry>();
                try {
                    // Entries parsed before an error are discarded.
                    parseTocItems(reader, null, listTocEntry);
                } catch (IOException e) {
                    e.printStackTrace();
                    listTocEntry.clear();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    listTocEntry.clear();
                }
                // A response with no entries, or one that failed to parse, leaves the stored TOC
                // and its timestamp as they were.
                if (listTocEntry.size() > 0) {
                    saveTocItems(listTocEntry);
                }
                Log.e("After Parsing", new Gson().toJson(listTocEntry));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // false means data may have changed, so the TOC URI is notified before the
                // callback runs; this happens even when nothing was saved.
                notifyTocChanged(false);
            }

        }.execute();

    }

    /*
     * saves table of contents list into local database
     */
    private void saveTocItems(ArrayList<TocEntry> listTocEntry) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        buildTocOperations(operations, listTocEntry);

        // The timestamp update joins the same batch as the entries, so the size check below always
        // passes.
        markTocUpdated(operations);

        if (operations.size() > 0) {
            try {
                context.getContentResolver().applyBatch(
                        context.getResources().getString(
                                R.string.app_ebook_content_authority),
                        operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

    }

    private void buildTocOperations(ArrayList<ContentProviderOperation> operations,
                                    ArrayList<TocEntry> listTocEntry) {
        // Stored entries in the order TocDao returns them; rows are reused by position, not
        // matched by toc id.
        ArrayList<TocEntry> listTocEntry_OLD = TocDao.getTocEntries(
                context, bookId, courseCode);

        int iListCount = listTocEntry.size();
        int iListCount_OLD = listTocEntry_OLD.size();

        // Example: 5 stored and 3 parsed entries give 3 updates of the first three rows and 2
        // deletes; 2 stored and 4 parsed give 2 updates and 2 inserts.
        for (int iToc = 0; iToc < iListCount; iToc++) {

            ContentProviderOperation.Builder builder;
            TocEntry tocEntry = listTocEntry.get(iToc);
            /*
             * re-use an existing row while there is one,
			 * otherwise insert a new one
			 */
            if (iToc < iListCount_OLD) {
                builder = ContentProviderOperation
                        .newUpdate(BookContract.BookTocContract
                                .withId(listTocEntry_OLD.get(iToc).getId()));
            } else {
                builder = ContentProviderOperation
                        .newInsert(BookContract.BookTocContract.CONTENT_URI);
            }
            // Each row takes its page numbers and display labels from the entry's start and end
            // page objects.
            operations.add(builder
                    .withValue("book_id", bookId)
                    .withValue("pdf",
                            tocEntry.getPdf())
                    .withValue("toc_id",
                            tocEntry.getTocId())
                    .withValue("title",
                            tocEntry.getTitle())
                    .withValue("start_page_no",
                            tocEntry.getStartPage().getPageNo())
                    .withValue("start_page_display",
                            tocEntry.getStartPage().getDisplay())
                    .withValue("end_page_no",
                            tocEntry.getEndPage().getPageNo())
                    .withValue("end_page_display",
                            tocEntry.getEndPage().getDisplay()).build());

        }
		/*
		 * if there are more objects in the old list, remove them
		 */
        if (iListCount_OLD > iListCount) {

            for (int iToc = iListCount; iToc < iListCount_OLD; iToc++) {
                operations.add(ContentProviderOperation.newDelete(
                        BookContract.BookTocContract
                                .withId(listTocEntry_OLD.get(iToc).getId()))
                        .build());
            }

        }
    }

    /**
     * Implemented by callers to learn when a refresh has finished.
     */
    interface SyncCallback {

        public void onSyncComplete();
    }

    private void notifyTocChanged(boolean isLocalChange) {

        // true means nothing was written, so only the callback runs.
        if (!isLocalChange) {
            context.getContentResolver().notifyChange(
                    BookContract.BookTocContract.withId(bookId),
                    null);
        }

        if (callback != null) {
            callback.onSyncComplete();
        }
    }

    /**
     * Stamps the book row with the current time in milliseconds; refreshTocIfStale compares
     * against this value.
     */
    private void markTocUpdated(ArrayList<ContentProviderOperation> operations) {
        operations
                .add(ContentProviderOperation
                        .newUpdate(BookContract.BookTable.withId(bookId))
                        .withValue("toc_last_update_time",
                                new Date().getTime()).build());
    }

    public void refreshTocIfStale() {
        Book book = BookDao.getBook(context, bookId,
                CommonUtils.getUserCode(context));
        if (book != null) {
            // Example: a TOC written 30 minutes ago gives 1800000 ms, not over 3600000 (one hour),
            // so only the callback runs; a missing book also just reports completion.
            long timeTaken = new Date().getTime() - book.getTocLastUpdateTime();

            Log.e("getTocLastUpdateTime", "" + book.getTocLastUpdateTime());
            Log.e("TIME", timeTaken + " : 3600000");

            if (timeTaken > 3600000L) {
                // The book's web id is sent as text, and this object receives the response.
                ApiManager.getInstance(context).getWebService().fetchBookToc(book.getBookWebId() + "", AppScreen.RequestType.BOOK_TOC, TocSync.this);
            } else {
                notifyTocChanged(true);
            }
        } else {
            notifyTocChanged(true);
        }

    }

    @Override
    public void onSyncStart(SyncItem p_SyncItem) {
        // The response body arrives as the item's name and is parsed on a background task.
        parseTocJson(p_SyncItem.getName());
    }

    public void cancelSync() {
        // The fetch goes out on the API's queue, tagged with its request type.
        RequestQueueManager.getInstance(context).cancelAll(AppScreen.RequestType.BOOK_TOC.toString());
    }

    @Override
    public void onSyncEnd(SyncItem p_SyncItem) {
        // Completion is reported without a content notification; when a response was parsed, the
        // callback can also fire from that task, so it may run twice.
        notifyTocChanged(true);
    }
}
