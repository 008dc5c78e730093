package app.core

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo
import com.pelridex.duoplay.SplashActivity

/**
 * Runs once remote config is loaded, whether that succeeded or not: asks for sign-in when
 * nobody is signed in, else goes on to the main screen.
 */
class RemoteConfigCallback(private val activity: SplashActivity) : OnCompleteListener<FirebaseRemoteConfigInfo> {
    override fun onComplete(task: Task<FirebaseRemoteConfigInfo>) {
        if (FirebaseAuth.getInstance().currentUser == null) {
            activity.startSignIn()
        } else {
            activity.awaitConsentAndProceed()
        }
    }
}
