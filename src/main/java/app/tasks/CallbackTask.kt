package app.tasks

import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageTask
import com.pelridex.duoplay.ui.details.DetailsActivity
import app.details.LoadSourcesTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * One listener type serves two callbacks. The constructor used fixes kind, and onComplete() casts
 * owner, first and second back to that constructor's parameter types.
 */
class CallbackTask : OnCompleteListener<FileDownloadTask.TaskSnapshot> {
    val kind: Int
    val owner: Any
    val first: Any
    val second: Any
    
    constructor(storageTask: StorageTask<*>, first: Continuation<Any?, Any?>, second: TaskCompletionSource<Any?>) {
        kind = 2;
        owner = storageTask;
        this.first = first;
        this.second = second;
    }
    
    constructor(activity: DetailsActivity, first: Snackbar, second: File) {
        kind = 3;
        owner = activity;
        this.first = first;
        this.second = second;
    }
    
    override fun onComplete(task: Task<FileDownloadTask.TaskSnapshot>) {
        when (kind) {
            2 -> runContinuation(owner as StorageTask<*>, first as Continuation<Any?, Any?>, second as TaskCompletionSource<Any?>, task)
            3 -> startLoadSources(owner as DetailsActivity, first as Snackbar, second as File, task)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun runContinuation(instance: StorageTask<*>, continuation: Continuation<Any?, Any?>, tcs: TaskCompletionSource<Any?>, task: Task<*>) {
    val result: Any?
    try {
        // The continuation is given instance cast to Task, not the task argument.
        result = continuation.then(instance as Task<Any?>)
    } catch (e: RuntimeExecutionException) {
        var error: Exception = e
        // The cause is passed on only when it is an Exception. Otherwise the caught exception itself
        // is reported.
        if (e.cause !is Exception) {
            tcs.setException(e)
            return
        }
        error = e.cause as Exception
        tcs.setException(error)
        return
    } catch (e: Exception) {
        tcs.setException(e)
        return
    }
    // The result is written only while the task is not complete. The failure paths above call setException()
    // without that check.
    if (!tcs.task.isComplete) {
          tcs.setResult(result)
    }
}

fun startLoadSources(activity: DetailsActivity, message: Snackbar, link: File, task: Task<FileDownloadTask.TaskSnapshot>) {
    // LoadSourcesTask runs on the Main dispatcher, inside the scope returned for activity.
    activity.lifecycleScope.launch(Dispatchers.Main) {
        LoadSourcesTask(task, activity, message, link)
            .invoke()
    }
}
