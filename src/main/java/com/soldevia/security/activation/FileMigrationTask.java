/*
 * Runs one file migration as a Callable, choosing a read-only or writable index migrator and
 * building it from the owner's shared context, index file name and store, device parameters and
 * file count for migration. Checked security and I/O failures are returned as the task's result
 * rather than thrown, so a null result means the migration finished.
 */
package com.soldevia.security.activation;

import com.soldevia.security.storage.file.FileCallback;
import com.soldevia.security.storage.file.FileSource;
import com.soldevia.security.storage.migration.IndexMigrator;
import com.soldevia.security.storage.migration.ReadOnlyIndexMigrator;
import com.soldevia.security.db.model.JobRecord;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * This class is a task for file migration
 */
class FileMigrationTask implements Callable {

    final IndexMigration owner;

    FileSource source;
    JobRecord target;

    boolean isReadOnly;

    FileCallback callback;

    FileMigrationTask(IndexMigration owner, FileSource source, JobRecord target, boolean isReadOnly, FileCallback callback) {
        this.owner = owner;
        this.source = source;
        this.target = target;
        this.isReadOnly = isReadOnly;
        this.callback = callback;
    }

    @Override
    public Object call() {
        return runMigration();
    }

    /**
     * Returns the caught SecurityException or IOException, or null when migrate completes; any
     * other exception escapes here and, through call(), to whatever runs the task.
     */
    public Throwable runMigration() {
        try {
            // Both branches pass the same owner settings, and isReadOnly is also handed to each
            // constructor; only the migrator class differs.
            if (isReadOnly) {
                ReadOnlyIndexMigrator migrator = new ReadOnlyIndexMigrator(owner.context, owner.indexFileName, owner.indexFileStore,
                        isReadOnly, owner.deviceParameters, owner.fileCountForMigration);
                migrator.migrate(source, target, callback);
            } else {
                IndexMigrator migrator = new IndexMigrator(owner.context, owner.indexFileName, owner.indexFileStore,
                        isReadOnly, owner.deviceParameters, owner.fileCountForMigration);
                migrator.migrate(source, target, callback);
            }
        } catch (com.soldevia.security.exceptions.SecurityException e) {
            return e;
        } catch (IOException e) {
            return e;
        }

        return null;
    }
}
