package com.soldevia.security.storage.migration;

import android.content.Context;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.db.model.JobRecord;
import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.storage.file.FileCallback;
import com.soldevia.security.storage.file.FileSource;
import com.soldevia.security.swcipher.MigrationSWCipher;
import com.soldevia.security.util.CodecUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Migrates one content file to this device: the content key in its header (16 bytes at offset 6,
 * wrapped with the migration key) is unwrapped, wrapped again with the device key and entered in
 * the index of migrated content. The header is then overwritten, so the file cannot be migrated
 * to another device. Each migrated file is logged in the index store.
 */
public class IndexMigrator {

    private static final int KEY_OFFSET = 6;
    private static final int KEY_LENGTH = 16;

    private final Context context;
    private final String indexFileName;
    private final File indexFileStore;
    private final boolean isReadOnly;
    private final List deviceParameters;
    private final int fileCountForMigration;

    public IndexMigrator(Context context, String indexFileName, File indexFileStore, boolean isReadOnly,
                         List deviceParameters, int fileCountForMigration) {
        this.context = context;
        this.indexFileName = indexFileName;
        this.indexFileStore = indexFileStore;
        this.isReadOnly = isReadOnly;
        this.deviceParameters = deviceParameters;
        this.fileCountForMigration = fileCountForMigration;
    }

    /** A read-only migrator leaves the content files as they are. */
    protected boolean rewritesHeader() {
        return true;
    }

    public void migrate(FileSource source, JobRecord target, FileCallback callback)
            throws SecurityException, IOException {
        File log = new File(indexFileStore, indexFileName + ".log");
        if (fileCountForMigration > 0 && countLines(log) >= fileCountForMigration) {
            throw new SecurityException("File count for migration reached");
        }
        File file = source.getFile();
        byte[] wrappedKey = new byte[KEY_LENGTH];
        RandomAccessFile content = new RandomAccessFile(file, rewritesHeader() && !isReadOnly ? "rw" : "r");
        try {
            if (content.length() < 70) {
                throw new FileInvalidException("Not a content file: " + file);
            }
            content.seek(KEY_OFFSET);
            content.readFully(wrappedKey);
            MigrationSWCipher cipher = new MigrationSWCipher(context, target.getMigrationKey(), false, deviceParameters);
            byte[] deviceKey = cipher.encryptForDevice(cipher.decryptWithWrapKey(wrappedKey));
            cipher.clearKeys();
            SecureDbHelper index = SecureDbHelper.getInstance(context, SecurityConstants.DATABASE_NAME, null,
                    SecurityConstants.DATABASE_VERSION);
            index.saveContent(file.getAbsolutePath(), deviceKey, target.getLicenseType(), target.getExpiry());
            if (rewritesHeader() && !isReadOnly) {
                byte[] marker = CodecUtil.hash(deviceKey);
                content.seek(KEY_OFFSET);
                content.write(marker);
                index.saveContent(CodecUtil.toHexString(marker), deviceKey, target.getLicenseType(), target.getExpiry());
            }
        } finally {
            content.close();
        }
        FileWriter writer = new FileWriter(log, true);
        try {
            writer.write(file.getAbsolutePath() + "\n");
        } finally {
            writer.close();
        }
        if (callback != null) {
            callback.onFileMigrated(source);
        }
    }

    private static int countLines(File log) throws IOException {
        if (!log.exists()) {
            return 0;
        }
        BufferedReader reader = new BufferedReader(new FileReader(log));
        try {
            int lines = 0;
            while (reader.readLine() != null) {
                lines++;
            }
            return lines;
        } finally {
            reader.close();
        }
    }
}
