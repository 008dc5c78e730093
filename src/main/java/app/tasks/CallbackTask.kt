package app.tasks

import app.tasks.c_2
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.ui.details.DetailsActivity
import app.details.LoadSourcesTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * One listener type serves four callbacks. The constructor used fixes kind, and a() casts owner,
 * first and second back to that constructor's parameter types.
 */
class CallbackTask : h8.d_2<Any?> {
    val kind: Int
    val owner: Any
    val first: Any
    val second: Any
    
    constructor(owner1: com.google.firebase.storage.b_2<*>, first: h8.a_2<Any?, Any?>, second: h8.j_2<Any?>) {
        kind = 2;
        owner = owner1;
        this.first = first;
        this.second = second;
    }
    
    constructor(owner2: c_2, first: String, second: Credential) {
        kind = 0;
        owner = owner2;
        this.first = first;
        this.second = second;
    }
    
    constructor(owner3: j5.f_2, first: f5.c_2, second: da.d_2) {
        kind = 1;
        owner = owner3;
        this.first = first;
        this.second = second;
    }
    
    constructor(owner4: DetailsActivity, first: Snackbar, second: File) {
        kind = 3;
        owner = owner4;
        this.first = first;
        this.second = second;
    }
    
    override fun a(task: h8.i_2<Any?>) {
        // kind 0 has no arm of its own and is handled by else. A kind that does not match the
        // stored objects fails with ClassCastException.
        when (kind) {
            1 -> instanceAcceptCallbackTask(owner as j5.f_2, first as f5.c_2, second as da.d_2, task)
            2 -> UploadTaskAcceptTaskTaskCompletionSource(owner as com.google.firebase.storage.b_2<*>, first as h8.a_2<Any?, Any?>, second as h8.j_2<Any?>, task)
            3 -> instanceAcceptDetailsActivity(owner as DetailsActivity, first as Snackbar, second as File, task)
            else -> instanceAcceptCredential(owner as c_2, first as String, second as Credential, task)
        }
    }
}

 fun instanceAcceptCredential(instance: c_2, provider: String, credential: Credential, task: h8.i_2<Any?>) {
    val resource: y4.g_2<y4.i_2>
    // On success the task result is cast to String, so any other result type throws here.
    if (task.q()) {
        resource = y4.g_2.c(y4.i_2(task.m() as String, provider, null, credential.e, credential.s, null))
    } else {
        resource = y4.g_2.a(task.l())
    }
    instance.f.k(resource)
}

 fun instanceAcceptCallbackTask(handler: j5.f_2, callback: f5.c_2, argument: da.d_2, task: h8.i_2<Any?>) {
    // callback.a runs before the success check, so it fires on both outcomes.
    callback.a(handler.c)
    if (task.q()) {
        handler.g(argument)
    } else {
        val resource: y4.g_2<x4.f_2> = y4.g_2.a(task.l())
        handler.f.k(resource)
    }
}

 fun UploadTaskAcceptTaskTaskCompletionSource(instance: com.google.firebase.storage.b_2<*>, continuation: h8.a_2<Any?, Any?>, tcs: h8.j_2<Any?>, task: h8.i_2<Any?>) {
    val result: Any?
    try {
        // The continuation is given instance cast to h8.i_2, not the task argument.
        result = continuation.i(instance as h8.i_2<Any?>)
    } catch (e: h8.g_2) {
        var error = e as Exception
        // The cause is passed on only when it is an Exception. Otherwise the caught h8.g_2 itself
        // is reported.
        if (e.cause !is Exception) {
            tcs.a.u(e)
            return
        }
        error = e.cause as Exception
        tcs.a.u(error)
        return
    } catch (e: Exception) {
        tcs.a.u(e)
        return
    }
    // The result is written only while tcs.a.p() is false. The failure paths above call u()
    // without that check.
    if (!tcs.a.p()) {
          tcs.a.v(result)
    }
}

fun instanceAcceptDetailsActivity(activity: DetailsActivity, message: Snackbar, link: File, task: h8.i_2<Any?>) {
    // LoadSourcesTask runs on the Main dispatcher, inside the scope returned for activity.
    i.a_2.f(activity).launch(Dispatchers.Main) {
        LoadSourcesTask(task, activity, message, link)
    }
}
