package com.soldevia.security.storage.file;

/**
 * Told of each content file that was migrated.
 */
public interface FileCallback {

    void onFileMigrated(FileSource source);
}
