package com.quanenia.mtbookshelf.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Refreshes one book's table of contents in the background (extras "id", the book's local id, and
 * "bookWebId"), through {@link TocSync}.
 */
public class BookTocService extends IntentService {

    public BookTocService() {
        super("BookTocService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            new TocSync(this, intent.getIntExtra("id", 0), intent.getStringExtra("bookWebId"), null).refreshTocIfStale();
        }
    }
}
