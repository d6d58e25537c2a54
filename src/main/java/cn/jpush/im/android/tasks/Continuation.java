/*
 * The callback type that Task.continueWith and Task.onSuccess call with the task that has just
 * finished.
 */
package cn.jpush.im.android.tasks;

/** What runs once a task has finished, given that task. */
public interface Continuation<TTaskResult, TContinuationResult> {

    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
