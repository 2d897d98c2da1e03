/*
 * Migrates a folder's content to this device. startMigration checks the settings and requires the
 * index file. It sends the index bytes and modification time to the server, which must answer with
 * migration data. It then gathers the content files and lets IndexMigration bind them, reports the
 * outcome back to the server, and on success stores the flag that isContentMigrated reads. All
 * setters must be called before startMigration; the shared folder path is only logged.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.activation.IndexMigration;
import com.soldevia.security.activation.MigrationStatusNotifier;
import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.activation.WhiteListMigrator;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.db.model.JobRecord;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.FileStore;
import com.soldevia.security.services.KeyValueManagementService;
import com.soldevia.security.spi.ContentMigrator;
import com.soldevia.security.storage.file.FileSource;
import com.soldevia.security.util.CodecUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Migrates the content under a folder to this device. The server must start the migration for
 * the folder's index file; each content file is then bound to this device, and the server is
 * told how it ended.
 */
public class ContentMigratorImpl implements ContentMigrator {

    private static final String TAG = ContentMigratorImpl.class.getName();

    private final Context context;
    private final String tenantPassCode;
    private final String migrationPath;
    private String sharedFolderPath;
    private List deviceParameters;
    private String serverUrl;
    /**
     * Handed to IndexMigration as is; it stays 0 unless setFileCountForMigration is called.
     */
    private int fileCountForMigration = 0;
    /**
     * Holds bare folder names, not paths. collect compares each subfolder's name alone, so one
     * entry skips every folder of that name at any depth.
     */
    private ArrayList excludeFolderList = new ArrayList();
    /**
     * The default index file name, used unless setIndexFileName replaces it.
     */
    private String indexFileName = com.soldevia.security.crypto.SecurityConstants.FILE_INDEX_NAME;
    private boolean isReadOnly = false;

    /**
     * @param migrationPath the folder whose content is migrated
     */
    public ContentMigratorImpl(Context context, String tenantPassCode, String migrationPath) {
        this.context = context;
        this.tenantPassCode = tenantPassCode;
        this.migrationPath = migrationPath;
    }

    @Override
    public void setSharedFolderPath(String sharedFolderPath) {
        this.sharedFolderPath = sharedFolderPath;
    }

    @Override
    public void setDeviceParameters(List deviceParams) {
        this.deviceParameters = deviceParams;
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public void setFileCountForMigration(int fileLimit) {
        this.fileCountForMigration = fileLimit;
    }

    @Override
    public void setExcludeFolderList(ArrayList excludeFolderList) {
        // A null list is replaced by an empty one, so collect can call contains without checking
        // for null.
        this.excludeFolderList = excludeFolderList == null ? new ArrayList() : excludeFolderList;
    }

    @Override
    public void setIndexFileName(String indexFileName) {
        this.indexFileName = indexFileName;
    }

    @Override
    public void enableReadOnlySupport() {
        isReadOnly = true;
    }

    @Override
    public boolean migrateWhiteListingFile(String filePath) throws SecurityException {
        return new WhiteListMigrator(context).migrate(CodecUtil.toFilePath(filePath));
    }

    @Override
    public boolean isContentMigrated() throws SecurityException {
        // Boolean.parseBoolean gives false for null or any value other than "true" (ignoring
        // case). The flag therefore reads false until a migration has succeeded.
        return Boolean.parseBoolean(new KeyValueManagementService(context).getValue(SecurityConstants.MIGRATION_DONE_KEY));
    }

    @Override
    public boolean startMigration() throws SecurityException, IOException {
        // The URL and path are checked before any file or server work starts.
        if (CodecUtil.lengthOf(serverUrl) == 0) {
            throw new SecurityException("Server url should not be null");
        }
        if (CodecUtil.lengthOf(migrationPath) == 0) {
            throw new SecurityException("Migration path should not be null");
        }
        File folder = new File(CodecUtil.toFilePath(migrationPath));
        File index = new File(folder, indexFileName);
        // A missing index, or one that is a directory, stops the migration before the server is
        // contacted.
        if (!index.isFile()) {
            throw new SecurityException("Index file not found: " + index.getPath());
        }
        byte[] indexData = new FileStore().read(index.getPath());
        MigrationStatusNotifier notifier = new MigrationStatusNotifier(context, tenantPassCode, serverUrl,
                ScmsDatabase.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION));
        // The server receives the index bytes and the index's modification time. A null answer
        // means it refused to start, and otherwise the answer becomes the JobRecord for
        // IndexMigration.
        byte[] migrationData = notifier.startMigration(indexData, index.lastModified());
        if (migrationData == null) {
            throw new SecurityException("The server did not start the migration");
        }
        List<FileSource> sources = new ArrayList<FileSource>();
        // Files are gathered only after the server has agreed, so a refused start never walks the
        // folder tree.
        collect(folder, index, sources);
        List<Throwable> failures = new IndexMigration(context, indexFileName, folder, deviceParameters,
                fileCountForMigration).migrate(sources, new JobRecord(migrationData), isReadOnly, null);
        // A single failure marks the whole run as failed. For example, with 10 files and 1
        // failure, migrated is false and that failure's message is sent to the server.
        boolean migrated = failures.isEmpty();
        // String.valueOf turns a null exception message into the text "null" instead of passing
        // null on.
        notifier.stopMigration(indexData, migrated, migrated ? "" : String.valueOf(failures.get(0).getMessage()), null);
        // The done flag is written only on success, so a failed run leaves isContentMigrated
        // false.
        if (migrated) {
            new KeyValueManagementService(context).updateValue(SecurityConstants.MIGRATION_DONE_KEY, "true");
        }
        Log.i(TAG, "Migration of " + folder + (migrated ? " done" : " failed") + ", shared folder " + sharedFolderPath);
        return migrated;
    }

    /** The content files (.cl) under the folder, outside the excluded folders. */
    private void collect(File folder, File index, List<FileSource> sources) {
        // listFiles returns null for a path that is not a readable directory, and such a folder is
        // simply treated as empty.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!excludeFolderList.contains(file.getName())) {
                    collect(file, index, sources);
                }
            } else if (file.getName().endsWith(com.soldevia.security.crypto.SecurityConstants.CL_FILE_EXTENSION)
                    && !file.equals(index)) {
                sources.add(new FileSource(file));
            }
        }
    }
}
