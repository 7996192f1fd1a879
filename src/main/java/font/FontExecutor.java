package font;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.core.util.Consumer;

class FontExecutor {
    /**
     * Creates threads that apply their priority when they start running.
     */
    private static class PriorityThreadFactory implements ThreadFactory {
        private String name;
        private int priority;

        PriorityThreadFactory(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new PriorityThread(runnable, name, priority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable target, String name, int priority) {
                super(target, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // The one-argument setThreadPriority applies to the calling thread, so it must run
                // inside the new thread, not in the factory.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    /** Creates an {@link Executor} that runs tasks in a single new thread at a given priority. */
    static ThreadPoolExecutor createExecutor(String threadName, int priority, int timeoutMillis) {
        final ThreadFactory factory =
                new PriorityThreadFactory(threadName, priority);
        // Zero core threads, a maximum of one and an unbounded queue mean at most one worker runs
        // and further tasks wait in order. The worker exits after timeoutMillis idle, for example
        // 10000 ms for FontLoader's pool.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                0 /* corePoolSize */, 1 /* maxPoolSize */, timeoutMillis /* idleTimeout */,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // Runs the callable and posts its result (null on failure) to the callback on the handler.
    private static class CallbackRunnable<T> implements Runnable {
        private Consumer<T> callback;
        private Callable<T> callable;
        private Handler handler;

        CallbackRunnable(Handler handler, Callable<T> callable, Consumer<T> callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }

            final T value = result;
            final Consumer<T> localCallback = callback;
            // The callback runs on the handler's thread, not on the executor thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    localCallback.accept(value);
                }
            });
        }
    }

    /**
     * Runs the {@code Callable} in {@code executor} and delivers its result to the
     * {@code Consumer} through the handler from {@link MainThreadHandler#get()}.
     * @param executor Executor for running the {@code Callable}.
     * @param callable work to be calculated in parallel
     * @param callback {@code Consumer} to be invoked with the result of the computation.
     */
    static <T> void execute(Executor executor, Callable<T> callable, Consumer<T> callback) {
        final Handler handler = MainThreadHandler.get();
        final CallbackRunnable<T> runnable = new CallbackRunnable<>(handler, callable, callback);
        executor.execute(runnable);
    }

    // Waits at most timeout milliseconds; a timeout is reported as an InterruptedException.
    static <T> T executeWithTimeout(ExecutorService executor, Callable<T> callable, int timeout)
            throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Failures inside the callable surface as an unchecked RuntimeException, which
            // requestFontSync does not catch.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            // The future is not cancelled, so the task keeps running after a timeout and may still
            // add its typeface to the cache.
            throw new InterruptedException("timeout");
        }
    }

}
