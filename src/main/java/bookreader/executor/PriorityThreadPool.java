/*
 * Runs tasks on a thread pool whose queue orders waiting work by an int priority. submit() goes
 * through newTaskFor, which wraps each task in a PriorityFutureTask. That wrapper carries the
 * task's own priority if it implements Prioritized, and 0 otherwise.
 */
package bookreader.executor;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {

	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * With 4 processors this gives 5 core and 9 maximum threads. A PriorityBlockingQueue accepts
	 * every offer, so ThreadPoolExecutor never starts threads beyond the core count.
	 */
	public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	public PriorityThreadPool(ThreadFactory threadFactory, PriorityBlockingQueue<Runnable> queue) {

		super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, queue, threadFactory);
	}

	@Override
	public void execute(Runnable command) {

		super.execute(command);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {

		if (runnable instanceof Prioritized) return new PriorityFutureTask<T>(
			((Prioritized) runnable).getPriority(), runnable, value);
		return new PriorityFutureTask<T>(0, runnable, value);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {

		if (callable instanceof Prioritized) return new PriorityFutureTask<T>(
			((Prioritized) callable).getPriority(), callable);
		return new PriorityFutureTask<T>(0, callable);
	}

	public interface Prioritized {

		public int getPriority();
	}

	public static class PriorityComparator implements Comparator {

		public int comparePriorities(Runnable hp, Runnable lp) {

			if (hp instanceof PriorityThreadPool.PriorityFutureTask
				&& lp instanceof PriorityThreadPool.PriorityFutureTask) {
				return ((PriorityFutureTask) hp).comparePriorityTo((PriorityFutureTask) lp);
			}
			// A pair that is not two PriorityFutureTask objects, such as a raw Runnable passed to
			// execute(), compares equal, so its place in the queue is unordered.
			return 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object lhs, Object rhs) {

			return comparePriorities((Runnable) lhs, (Runnable) rhs);
		}
	}

	private static final class PriorityFutureTask<T> extends FutureTask<T> implements Comparable {

		private final int priority;

		public PriorityFutureTask(int priority, Runnable runnable, T result) {

			super(runnable, result);
			this.priority = priority;
		}

		public PriorityFutureTask(int priority, Callable<T> callable) {

			super(callable);
			this.priority = priority;
		}

		// Tasks with a higher priority sort first.
		public int comparePriorityTo(PriorityFutureTask<T> targetLhs) {

			// For example, this priority 5 against 2 gives diff -3, returning -1, so this task is
			// taken first. Equal priorities come out in no guaranteed order.
			long diff = targetLhs.priority - this.priority;
			if (0 == diff) {
				return 0;
			} else {
				if (0 > diff)
					return -1;
				else
					return 1;
			}
		}

		@Override
		public int compareTo(Object targetRhs) {

			return comparePriorityTo((PriorityFutureTask<T>) targetRhs);
		}
	}
}
