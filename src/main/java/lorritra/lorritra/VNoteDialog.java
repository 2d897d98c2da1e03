package lorritra.lorritra;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.robomateplus.holyheart.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lorritra.model.VNote;

/**
 * The vNote editor a video player opens at a moment of the video: a new note to write, or one of
 * its notes to change or delete. Whatever the user does, the listener is told once, with the
 * notes as they now stand and the mode ("add", "upd", "del"; "" when nothing changed).
 */
public class VNoteDialog extends Dialog implements View.OnClickListener {

    /** Told when the dialog closes. */
    public interface Listener {
        void onVNoteUpdated(ArrayList<VNote> vNotes, VNote vNote, boolean isAdded, String mode);
    }

    private VNote vNote;
    private ArrayList<VNote> vNotes;
    private Listener listener;
    private EditText noteText;
    private CheckBox important;
    private boolean answered;

    public VNoteDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.vnote_dialog);
        noteText = (EditText) findViewById(R.id.vnote_text);
        important = (CheckBox) findViewById(R.id.vnote_important);
        findViewById(R.id.vnote_save).setOnClickListener(this);
        findViewById(R.id.vnote_delete).setOnClickListener(this);
        findViewById(R.id.vnote_cancel).setOnClickListener(this);
        setOnDismissListener(dialog -> answer(false, ""));
    }

    /** Shows vNote (new when vNotes does not hold it) for editing. */
    public void showVNote(VNote vNote, ArrayList<VNote> vNotes, Listener listener) {
        this.vNote = vNote;
        this.vNotes = vNotes == null ? new ArrayList<VNote>() : vNotes;
        this.listener = listener;
        answered = false;
        long seconds = vNote.getTimestamp() / 1000;
        ((TextView) findViewById(R.id.vnote_time)).setText(getContext().getString(R.string.vnote_at,
                String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
        noteText.setText(vNote.getText());
        important.setChecked(vNote.isImportant());
        findViewById(R.id.vnote_delete).setVisibility(this.vNotes.contains(vNote) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vnote_cancel) {
            dismiss();
            return;
        }
        String mode;
        if (v.getId() == R.id.vnote_delete) {
            mode = "del";
            vNotes.remove(vNote);
        } else {
            mode = vNotes.contains(vNote) ? "upd" : "add";
            vNote.setText(noteText.getText().toString());
            vNote.setImportant(important.isChecked());
            if (!vNotes.contains(vNote)) {
                vNotes.add(vNote);
            }
        }
        vNote.setMode(mode);
        vNote.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        answer(true, mode);
        dismiss();
    }

    private void answer(boolean isAdded, String mode) {
        if (!answered && listener != null) {
            answered = true;
            listener.onVNoteUpdated(vNotes, vNote, isAdded, mode);
        }
    }
}
