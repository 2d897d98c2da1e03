package com.soldevia.security.storage.migration;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Migrates content on read-only storage: the index entry is made, the file is left as it is.
 */
public class ReadOnlyIndexMigrator extends IndexMigrator {

    public ReadOnlyIndexMigrator(Context context, String indexFileName, File indexFileStore, boolean isReadOnly,
                                 List deviceParameters, int fileCountForMigration) {
        super(context, indexFileName, indexFileStore, isReadOnly, deviceParameters, fileCountForMigration);
    }

    @Override
    protected boolean rewritesHeader() {
        return false;
    }
}
