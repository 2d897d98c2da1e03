/*
 * Carries one video note as a Parcelable, so it can travel in Intents and Bundles. The Parcel
 * constructor reads the twelve fields in exactly the order writeToParcel writes them. The many
 * accessor pairs are aliases that read or write those same twelve fields.
 */
package lorritra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note the student pins to a moment of a video. The code reads and writes its fields under
 * several names (the player, the course database and the server each have their own); each name
 * below leads to one of the fields.
 * position is the note's place as a share of the video's length (0 to 1); timestamp is that place
 * in milliseconds. mode is "add", "edit" or "del" (a deleted note waits for its sync).
 */
public class VNote implements Parcelable {

    private String noteId;
    private String text;
    private String dateTime;
    private boolean important;
    private String productContentCode;
    private double position;
    private long timestamp;
    private double totalDuration;
    private double seekBarProgress;
    private String mode;
    private boolean synced;
    private boolean edited;

    public VNote() {
    }

    /**
     * Reads must match writeToParcel field for field and type for type; moving one read shifts
     * every field after it. A boolean comes back true for any non-zero byte.
     */
    protected VNote(Parcel in) {
        noteId = in.readString();
        text = in.readString();
        dateTime = in.readString();
        important = in.readByte() != 0;
        productContentCode = in.readString();
        position = in.readDouble();
        timestamp = in.readLong();
        totalDuration = in.readDouble();
        seekBarProgress = in.readDouble();
        mode = in.readString();
        synced = in.readByte() != 0;
        edited = in.readByte() != 0;
    }

    /**
     * Parcelable unmarshalling needs this public static CREATOR; newArray serves typed arrays of
     * notes.
     */
    public static final Creator<VNote> CREATOR = new Creator<VNote>() {
        @Override
        public VNote createFromParcel(Parcel in) {
            return new VNote(in);
        }

        @Override
        public VNote[] newArray(int size) {
            return new VNote[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteId);
        dest.writeString(text);
        dest.writeString(dateTime);
        // Booleans are stored as one byte each, 1 for true and 0 for false, and the constructor
        // reads them back the same way.
        dest.writeByte((byte) (important ? 1 : 0));
        dest.writeString(productContentCode);
        dest.writeDouble(position);
        dest.writeLong(timestamp);
        dest.writeDouble(totalDuration);
        dest.writeDouble(seekBarProgress);
        dest.writeString(mode);
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeByte((byte) (edited ? 1 : 0));
    }

    /**
     * getId, getNoteId and getVNoteId all return the same noteId, and their three setters all
     * overwrite it.
     */
    public String getId() {
        return noteId;
    }

    public void setId(String id) {
        noteId = id;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String id) {
        noteId = id;
    }

    public String getVNoteId() {
        return noteId;
    }

    public void setVNoteId(String id) {
        noteId = id;
    }

    public String getText() {
        return text;
    }

    /**
     * Same value as getText.
     */
    public String getVNoteText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * setDate, setDateTime and setCreatedDate all store into dateTime, which getDateTime and
     * getCreatedDate both return.
     */
    public void setDate(String date) {
        dateTime = date;
    }

    public String getCreatedDate() {
        return dateTime;
    }

    public void setCreatedDate(String createdDate) {
        dateTime = createdDate;
    }

    public boolean isImportant() {
        return important;
    }

    /**
     * Same value as isImportant and isRevised.
     */
    public boolean getIsImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    /** A revised note is one marked important; the player shows its mark in red. */
    public boolean isRevised() {
        return important;
    }

    public void setRevised(boolean revised) {
        important = revised;
    }

    public String getProductContentCode() {
        return productContentCode;
    }

    public void setProductContentCode(String productContentCode) {
        this.productContentCode = productContentCode;
    }

    public void setContentCode(String contentCode) {
        productContentCode = contentCode;
    }

    /**
     * getPosition, getPositionRatio and getCurrentPosition all return the one position field, and
     * each setter of those names overwrites it.
     */
    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public double getPositionRatio() {
        return position;
    }

    public void setPositionRatio(double ratio) {
        position = ratio;
    }

    public double getCurrentPosition() {
        return position;
    }

    public void setCurrentPosition(double currentPosition) {
        position = currentPosition;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The cast truncates toward zero rather than rounding: 1234.9 becomes 1234.
     */
    public void setTime(double time) {
        timestamp = (long) time;
    }

    public double getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public double getDuration() {
        return totalDuration;
    }

    /**
     * Takes a long, but widens it into the double totalDuration, which getDuration and
     * getTotalDuration both return.
     */
    public void setDuration(long duration) {
        totalDuration = duration;
    }

    public double getSeekBarProgress() {
        return seekBarProgress;
    }

    public void setSeekBarProgress(double seekBarProgress) {
        this.seekBarProgress = seekBarProgress;
    }

    /**
     * Same field as setSeekBarProgress.
     */
    public void setProgress(double progress) {
        seekBarProgress = progress;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * setAction, setMode and getStatus all share the mode field.
     */
    public void setAction(String action) {
        mode = action;
    }

    public String getStatus() {
        return mode;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * edited has no getter here; it only round-trips through the parcel.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
