/*
 * Runs one migration task per file source on a fixed pool of two threads, then waits on each task
 * in submission order and gathers the failures. A task's non-null result is taken as the Throwable
 * it failed with. An exception thrown while waiting on a task, such as an ExecutionException or an
 * interruption, is recorded as a failure too. The start and end times kept in the migration state
 * give the duration that is logged at the end.
 */
package com.soldevia.security.activation;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.model.JobRecord;
import com.soldevia.security.storage.file.FileCallback;
import com.soldevia.security.storage.file.FileSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Migrates the content files of one index, two at a time, and collects what went wrong.
 */
public class IndexMigration {

    private static final String TAG = "com.soldevia.security.activation.IndexMigration";

    final Context context;
    final String indexFileName;
    final File indexFileStore;
    final List deviceParameters;
    final int fileCountForMigration;

    public IndexMigration(Context context, String indexFileName, File indexFileStore, List deviceParameters,
                   int fileCountForMigration) {
        this.context = context;
        this.indexFileName = indexFileName;
        this.indexFileStore = indexFileStore;
        this.deviceParameters = deviceParameters;
        this.fileCountForMigration = fileCountForMigration;
    }

    /** Returns the failures, empty when every file was migrated. */
    public List<Throwable> migrate(List<FileSource> sources, JobRecord job, boolean isReadOnly, FileCallback callback) {
        FileMigrationState state = new FileMigrationState(this);
        state.startTime = System.currentTimeMillis();
        // Two worker threads bound how many files are migrated at once, and every task is
        // submitted before any result is awaited.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future> results = new ArrayList<Future>();
        for (FileSource source : sources) {
            results.add(pool.submit(new FileMigrationTask(this, source, job, isReadOnly, callback)));
        }
        // Each future adds at most one entry, so the failures follow the order of the sources.
        List<Throwable> failures = new ArrayList<Throwable>();
        for (Future result : results) {
            try {
                Object failure = result.get();
                if (failure != null) {
                    failures.add((Throwable) failure);
                }
            } catch (Exception e) {
                failures.add(e);
            }
        }
        // Called only after every result has been waited for, which lets the pool's threads end.
        pool.shutdown();
        state.endTime = System.currentTimeMillis();
        // With 5 sources of which 1 fails, this logs "5 files migrated in N ms, 1 failed"; the
        // first count is the number of sources, not of successes.
        Log.i(TAG, sources.size() + " files migrated in " + (state.endTime - state.startTime) + " ms, "
                + failures.size() + " failed");
        return failures;
    }
}
