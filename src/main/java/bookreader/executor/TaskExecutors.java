package bookreader.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors the reader's background work runs on.
 */
public final class TaskExecutors {

    /** Page sizing and other short reader work, two at a time. */
    public static final Executor BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(2);

    private TaskExecutors() {
    }
}
