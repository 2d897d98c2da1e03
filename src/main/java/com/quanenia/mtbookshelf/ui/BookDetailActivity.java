/*
 * Hosts one BookDetailFragment for a book chosen in the list when the list screen is not two-pane.
 * onCreate copies the book, its list position and two flags from the launching intent into the
 * fragment's arguments under the same keys. The toolbar's back arrow routes through onBackPressed,
 * which refuses to leave while the reader session reports a download.
 */
package com.quanenia.mtbookshelf.ui;

import com.artifex.core.ReaderSession;

import android.os.Bundle;
import android.view.MenuItem;

import com.quanenia.mtbookshelf.R;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.quanenia.mtbookshelf.model.Book;

public class BookDetailActivity extends BaseToolbarActivity {

    BookDetailFragment detailFragment;

    @Override
    public void onBackPressed() {

        /* Do not exit when ebook download in progress */
        if (ReaderSession.getInstance().isDownloading()) {
        } else
            super.onBackPressed();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The handler is installed before the layout is inflated, so exceptions during the rest of
        // setup already reach CrashHandler when the resource flag enables it.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setContentView(R.layout.activity_book_shelf_book_detail);
        setupToolbar();
        setToolbarTitle("Overview", true);

        // On recreation the fragment manager restores the earlier fragment, so adding another one
        // here would stack a second copy, and detailFragment stays null in that case.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Missing extras default to position -1 and false for both flags.
            arguments.putInt("position", getIntent().getIntExtra("position", -1));
            arguments.putParcelable("book_detail", (Book) getIntent().getParcelableExtra("book_detail"));
            arguments.putBoolean("book_showhelp", getIntent().getBooleanExtra("book_showhelp", false));
            arguments.putBoolean("book_is_subscription_expired", getIntent().getBooleanExtra("book_is_subscription_expired", false));
            detailFragment = new BookDetailFragment();
            detailFragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, detailFragment).commit();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item calls finish() directly, without the download check in onBackPressed.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
