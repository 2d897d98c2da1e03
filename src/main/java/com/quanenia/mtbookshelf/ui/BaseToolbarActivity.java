/*
 * Gives activities a shared toolbar setup: setupToolbar finds the layout's toolbar, installs it as
 * the support action bar and tints the status bar, and setToolbarTitle then sets the title, title
 * colour and optional back arrow. setupToolbar has to run after setContentView and before
 * setToolbarTitle, since the title step reads the toolbar field and the action bar that
 * setupToolbar installs.
 */
package com.quanenia.mtbookshelf.ui;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanenia.mtbookshelf.R;

public class BaseToolbarActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    protected void setupToolbar() {
        // The result is null when the current layout has no view with this id, and both methods
        // then skip all work on the toolbar itself.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect with the translucent flag cleared and the
            // system-bar-backgrounds flag set, so both flag changes come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.bag_statusbar));
        }
    }

    protected void setToolbarTitle(String title, boolean showBackArrow) {

        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(showBackArrow);
        // A null title leaves the current title and the navigation click handling unchanged, and
        // only the up-arrow setting above is applied.
        if (title != null) {
            if (bar != null) bar.setTitle(title);
            if (toolbar != null) {
                toolbar.setTitle(title);
                toolbar.setTitleTextColor(Color.WHITE);
                if (showBackArrow) {
                    // Arrow clicks go through onBackPressed, so a subclass that overrides it, such
                    // as BookDetailActivity, decides whether the screen closes.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }

            }

        }

    }

}
