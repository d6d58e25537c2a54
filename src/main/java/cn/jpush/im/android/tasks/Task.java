/*
 * Implements a small promise: a task finishes once, with either a result or an exception, and
 * continueWith and onSuccess chain new tasks that run after it. Continuations added before the
 * finish are queued in a list under the task's lock. finish swaps that list for null, counts down
 * the latch and then runs the queued continuations. A continuation added after that sees null and
 * runs at once on the caller's thread. getResult blocks on the latch until finish has run.
 */
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * The result of work that may still be running. Continuations run on the thread that finishes the task,
 * or at once when it has finished already.
 */
public class Task<TResult> {

    private static final String TAG = "Task";

    private final CountDownLatch finished = new CountDownLatch(1);
    private List<Runnable> continuations = new ArrayList<>();
    private TResult result;
    private Exception error;

    public static <TResult> Task<TResult> forResult(TResult value) {
        Task<TResult> task = new Task<>();
        task.finish(value, null);
        return task;
    }

    /** Runs the callable on the executor. */
    public static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor) {
        final Task<TResult> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.complete(callable);
            }
        });
        return task;
    }

    /** Runs the continuation after this task, whether it succeeded or not. */
    public <R> Task<R> continueWith(final Continuation<TResult, R> continuation) {
        final Task<R> next = new Task<>();
        whenFinished(new Runnable() {
            @Override
            public void run() {
                next.complete(() -> continuation.then(Task.this));
            }
        });
        return next;
    }

    /** Runs the continuation only after this task succeeded; a failure is handed on. */
    public <R> Task<R> onSuccess(final Continuation<TResult, R> continuation) {
        final Task<R> next = new Task<>();
        whenFinished(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    // On failure the continuation is skipped and next finishes with the same
                    // exception, so a chain of onSuccess calls carries the first error to its end.
                    next.finish(null, error);
                } else {
                    next.complete(() -> continuation.then(Task.this));
                }
            }
        });
        return next;
    }

    /** Waits for the task; its result, or null when it failed. */
    public TResult getResult() {
        try {
            finished.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early: the interrupt flag is set again and result is
            // returned as it then stands, which may still be null.
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private void complete(Callable<TResult> callable) {
        try {
            // Any exception from the callable, including one thrown inside a continuation, is
            // logged and becomes this task's error, with a null result.
            finish(callable.call(), null);
        } catch (Exception e) {
            Logger.error(TAG, "task failed", e);
            finish(null, e);
        }
    }

    private void finish(TResult value, Exception failure) {
        List<Runnable> pending;
        // This lock pairs with the one in whenFinished. A continuation is either added to the list
        // before this swap and run below, or it sees null and runs itself; it is never run twice
        // and never missed.
        synchronized (this) {
            result = value;
            error = failure;
            pending = continuations;
            continuations = null;
        }
        // The latch is counted down before the continuations run, so getResult can return while
        // they are still running.
        finished.countDown();
        for (Runnable continuation : pending) {
            continuation.run();
        }
    }

    private void whenFinished(Runnable continuation) {
        synchronized (this) {
            if (continuations != null) {
                continuations.add(continuation);
                return;
            }
        }
        continuation.run();
    }
}
