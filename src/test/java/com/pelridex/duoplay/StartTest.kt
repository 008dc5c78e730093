package com.pelridex.duoplay

import android.os.Looper
import com.firebase.ui.auth.KickoffActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartSignsInThenOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val signIn = shadowOf(splash).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, signIn.intent.component?.className)
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, signIn.intent).setup().get()
        kickoff.email.setText("ana@example.com")
        kickoff.signIn.performClick()
        shadowOf(splash).receiveResult(signIn.intent, shadowOf(kickoff).resultCode, shadowOf(kickoff).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
