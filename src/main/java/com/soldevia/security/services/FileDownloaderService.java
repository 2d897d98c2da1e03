/*
 * Reads the whole body from downloadUrl into memory and compares its digest with fileHash when one
 * is given. It then writes the file under fileName in the internal or external files folder and
 * returns that path. The hash is checked before anything is written, so a download that fails the
 * check leaves no file behind.
 */
package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.enums.ScopeType;
import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file the SCMS server distributes and checks it against its SHA-256 hash. An
 * application file goes to the app's files, any other to its external files.
 */
public class FileDownloaderService {

    private final Context context;
    private final String fileName;
    private final ScopeType fileType;
    private final String downloadUrl;
    private final String fileHash;

    public FileDownloaderService(Context context, String tentPassCode, String sdkVersion, String fileName,
                                 String version, ScopeType fileType, String fileDescription, String serverUrl,
                                 String downloadUrl, String fileHash) {
        this.context = context;
        this.fileName = fileName;
        this.fileType = fileType;
        this.downloadUrl = downloadUrl;
        this.fileHash = fileHash;
    }

    /** Returns the path of the downloaded file. */
    public String download() throws SecurityException {
        byte[] content;
        InputStream in = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // Any status other than 200 throws. This SecurityException is not an IOException, so
            // the catch below does not wrap it again.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SecurityException("Download failed with HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            // The whole file is held in memory, so its size is bounded by the heap.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads until end of stream, where read returns -1.
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            content = bytes.toByteArray();
        } catch (IOException e) {
            // Connection, status and read failures all reach the caller as SecurityException.
            throw new SecurityException(e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(in);
        }
        // Verification is skipped when nonBlankLength reports no non-blank characters. Otherwise
        // the expected hash is trimmed and compared ignoring case, so an uppercase hex value also
        // matches.
        if (CodecUtil.nonBlankLength(fileHash) != 0
                && !fileHash.trim().equalsIgnoreCase(CodecUtil.toHexString(CodecUtil.digest(content)))) {
            throw new FileInvalidException("Downloaded file does not match its hash");
        }
        File folder = fileType == ScopeType.APPLICATION ? context.getFilesDir() : context.getExternalFilesDir(null);
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            // A file that already exists under this name is overwritten.
            out = new FileOutputStream(file);
            out.write(content);
        } catch (IOException e) {
            throw new SecurityException(e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(out);
        }
        return file.getPath();
    }
}
