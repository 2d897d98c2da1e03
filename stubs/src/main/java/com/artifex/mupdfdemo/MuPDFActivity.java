/*
 * Stand-in for MuPDF's MuPDFActivity: opens the document named by the intent's data (a file path
 * or file: URI), asks for its password where the file needs one, and shows its pages in a
 * MuPDFReaderView with the page number in the title.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

public class MuPDFActivity extends Activity implements FilePicker.FilePickerSupport {
    private MuPDFCore core;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        try {
            core = new MuPDFCore(this, Uri.decode(uri.getEncodedPath()));
        } catch (Exception e) {
            new AlertDialog.Builder(this).setTitle("Cannot open document")
                    .setPositiveButton("Dismiss", (d, w) -> finish()).setOnCancelListener(d -> finish()).show();
            return;
        }
        if (core.needsPassword()) askPassword();
        else showDocument();
    }

    private void askPassword() {
        EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint("Password");
        new AlertDialog.Builder(this).setTitle("Enter password").setView(password)
                .setPositiveButton("Ok", (d, w) -> {
                    if (core.authenticatePassword(password.getText().toString())) showDocument();
                    else askPassword();
                })
                .setNegativeButton("Cancel", (d, w) -> finish()).show();
    }

    private void showDocument() {
        MuPDFReaderView view = new MuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                setTitle((i + 1) + " / " + core.countPages());
            }
        };
        view.setAdapter(new MuPDFPageAdapter(this, this, core));
        setContentView(view);
    }

    @Override
    public void performPickFor(FilePicker picker) {
    }
}
