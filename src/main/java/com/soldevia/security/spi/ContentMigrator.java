/*
 * Migrates shared-folder content. Setters supply the folder path, device parameters, server URL,
 * file limit, excluded folders and index file name, and migration then runs through
 * startMigration.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ContentMigrator used to Migrate the Shared Folder
 *
 */
public interface ContentMigrator {

    void setSharedFolderPath(String sharedFolderPath);

    void setDeviceParameters(List deviceParams);

    void setServerUrl(String serverUrl);

    /**
     * The parameter is named fileLimit, so the value caps how many files a migration handles.
     */
    void setFileCountForMigration(int fileLimit);

    void setExcludeFolderList(ArrayList excludeFolderList);

    void setIndexFileName(String indexFileName);

    boolean migrateWhiteListingFile(String filePath) throws SecurityException;

    boolean isContentMigrated() throws SecurityException;

    /**
     * Unlike the other operations, it may also throw IOException.
     */
    boolean startMigration() throws SecurityException, IOException;

    void enableReadOnlySupport();
}
