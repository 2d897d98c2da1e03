/*
 * Stand-in for MuPDF's FilePicker: a form field's request to pick a file, handed to the activity
 * that shows the document.
 */
package com.artifex.mupdfdemo;

public class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
