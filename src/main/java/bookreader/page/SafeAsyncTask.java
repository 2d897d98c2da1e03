/*
 * An AsyncTask base whose executeSafely starts the task on the given executor, or on the default
 * one when none is given.
 */
package bookreader.page;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import bookreader.executor.PriorityThreadPool;

/**
 * AsyncTask whose {@link #executeSafely} runs the task on the calling thread
 * when the executor rejects it.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> implements PriorityThreadPool.Prioritized {

    @SuppressWarnings("unchecked")
    public void executeSafely(Executor aExecutor, Params... aParams) {
        try {
            if (aExecutor != null) {
                executeOnExecutor(aExecutor, aParams);
            } else {
                execute(aParams);
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            onPreExecute();
            if (isCancelled()) {
                onCancelled();
            } else {
                onPostExecute(doInBackground(aParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
