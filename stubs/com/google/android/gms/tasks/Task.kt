// Stand-in for Play services tasks: a Task completed once, whose listeners run on the main looper or a given executor.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

fun interface OnSuccessListener<TResult> { fun onSuccess(result: TResult) }
fun interface OnFailureListener { fun onFailure(e: Exception) }
fun interface OnCanceledListener { fun onCanceled() }
fun interface OnCompleteListener<TResult> { fun onComplete(task: Task<TResult>) }
fun interface Continuation<TResult, TContinuationResult> { fun then(task: Task<TResult>): TContinuationResult }
fun interface SuccessContinuation<TResult, TContinuationResult> { fun then(result: TResult): Task<TContinuationResult> }

/** Runs listeners on the main looper, as the real API does when no executor is given. */
private val mainExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

/**
 * Unlike the Play services Task, this class has no continueWith, addOnCanceledListener or
 * isCanceled, though the continuation and cancel listener types are declared above.
 */
open class Task<TResult> internal constructor() {
    private val lock = Object()
    private val pending = ArrayList<Pair<Executor, (Task<TResult>) -> Unit>>()
    @Volatile var isComplete = false; private set
    @Volatile var exception: Exception? = null; private set
    @Volatile private var value: TResult? = null

    val isSuccessful: Boolean get() = isComplete && exception == null

    /** The result; throws when the task is not complete or failed. */
    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() {
            check(isComplete) { "Task is not yet complete" }
            // A failed task throws a plain RuntimeException here, where Play services throws its
            // RuntimeExecutionException wrapping the failure.
            exception?.let { throw RuntimeException(it) }
            return value as TResult
        }

    internal fun complete(result: TResult?, error: Exception?): Boolean {
        val run = synchronized(lock) {
            if (isComplete) return false
            value = result; exception = error; isComplete = true
            ArrayList(pending).also { pending.clear() }
        }
        for ((executor, listener) in run) executor.execute { listener(this) }
        return true
    }

    private fun listen(executor: Executor, listener: (Task<TResult>) -> Unit): Task<TResult> {
        synchronized(lock) { if (!isComplete) { pending.add(executor to listener); return this } }
        executor.execute { listener(this) }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TResult>): Task<TResult> =
        listen(executor) { if (it.isSuccessful) listener.onSuccess(it.value as TResult) }
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>) = addOnSuccessListener(mainExecutor, listener)

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<TResult> =
        listen(executor) { t -> t.exception?.let { listener.onFailure(it) } }
    fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(mainExecutor, listener)
}

/** The producer side of a [Task]: completes it once; a second set throws. */
class TaskCompletionSource<TResult> {
    val task = Task<TResult>()
    fun setResult(result: TResult) = check(task.complete(result, null)) { "Task is already complete" }
    fun setException(e: Exception) = check(task.complete(null, e)) { "Task is already complete" }
}

object Tasks {
    @JvmStatic fun <T> forResult(result: T): Task<T> = TaskCompletionSource<T>().apply { setResult(result) }.task
    @JvmStatic fun <T> forException(e: Exception): Task<T> = TaskCompletionSource<T>().apply { setException(e) }.task
}
