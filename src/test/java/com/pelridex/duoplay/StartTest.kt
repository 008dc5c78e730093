package com.pelridex.duoplay

import android.app.Activity
import android.content.Intent
import com.firebase.ui.auth.KickoffActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testenv.TestEnv

/**
 * Start and sign-in, and the README's start command: launches the manifest's launcher activity as a new user
 * would, signs in through the stand-in screen and prints the activity it reached.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().get().also { TestEnv.idle(2500) }
    }

    /** Answers the sign-in request of [splash] through KickoffActivity: signs [email] in, or goes back. */
    private fun answerSignIn(splash: Activity, email: String?) {
        val request = shadowOf(splash).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, request.intent.component?.className)
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, request.intent).setup().get()
        if (email == null) kickoff.onBackPressed() else {
            kickoff.email.setText(email)
            kickoff.signIn.performClick()
        }
        shadowOf(splash).receiveResult(request.intent, shadowOf(kickoff).resultCode, shadowOf(kickoff).resultIntent)
        TestEnv.idle(3500)
    }

    private fun reached(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun newUserSignsInAndReachesMain() {
        val splash = launch()
        answerSignIn(splash, "ana@example.com")
        val main = reached(splash)
        println("Reached: ${main?.component?.className}")
        assertEquals(MainActivity::class.java.name, main?.component?.className)
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
    }

    @Test
    fun cancelledSignInAsksAgainAndSignedInStartGoesOn() {
        val splash = launch()
        answerSignIn(splash, null)
        // The cancelled sign-in is asked again.
        answerSignIn(splash, "ana@example.com")
        reached(splash)
        // A second start finds the user signed in and goes on without asking.
        val again = launch()
        TestEnv.idle(3500)
        assertEquals(MainActivity::class.java.name, reached(again)?.component?.className)
    }
}
