/*
 * Robolectric tests of MainActivity's kill switch, drawer links, options menu and logout. A
 * signed-in user is written to preferences before each test. After each test the remote config
 * file is emptied and read again, so one test's kill switch does not carry into the next.
 * Activities are driven by hand: each started intent is taken from the shadow and passed to the
 * next buildActivity, going from the splash screen to the main screen and then the moved screen.
 */
package com.pelridex.duoplay

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.core.RemoteConfigHolder
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testenv.TestEnv

/** The kill switch and the drawer and menu actions of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        // The drawer header test reads back the email stored here.
        app.getSharedPreferences("auth_standin", Context.MODE_PRIVATE).edit()
            .putString("email", "ana@example.com").putString("name", "ana").commit()
    }

    @After
    fun resetConfig() {
        TestEnv.remoteConfig.writeText("{}")
        // Initialised again after the file is emptied, so the holder no longer carries values a
        // test wrote.
        RemoteConfigHolder.remoteConfig.ensureInitialized()
    }

    /**
     * Each call consumes one recorded start, and returns null if the activity started nothing
     * more.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun killSwitchMovesToMovedActivityWhoseButtonOpensTheValue() {
        // An intent: URI. The moved screen's button must turn its scheme and package parts into an
        // https link aimed at that package.
        val moved = "intent://newapp.example/#Intent;scheme=https;package=com.example.newapp;end"
        TestEnv.remoteConfig.writeText("""{"kill_switch_red":"$moved"}""")
        // The splash screen loads the remote config 2 s after start, then goes on to MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Two idle steps of 2.5 s and 3.5 s: the first passes the config load, and the second
        // gives the splash screen time to start MainActivity.
        TestEnv.idle(2500)
        TestEnv.idle(3500)
        val mainIntent = started(splash)
        assertEquals(MainActivity::class.java.name, mainIntent.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        // With a kill switch set, MainActivity finishes during setup and starts MovedActivity
        // instead.
        assertTrue(main.isFinishing)
        val movedIntent = started(main)
        assertEquals(MovedActivity::class.java.name, movedIntent.component?.className)

        val movedActivity = Robolectric.buildActivity(MovedActivity::class.java, movedIntent).setup().get()
        movedActivity.findViewById<TextView>(R.id.action_move).performClick()
        val open = started(movedActivity)
        // The button's intent holds the https page as data and the package from the URI.
        assertEquals("https://newapp.example/", open.dataString)
        assertEquals("com.example.newapp", open.`package`)
    }

    @Test
    fun drawerHeaderMenuAndLogout() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles so the header can be filled before it is read.
        TestEnv.idle()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        val header = nav.getHeaderView(0)
        assertEquals("ana@example.com", header.findViewById<TextView>(R.id.email).text.toString())
        // Only checks that some drawable was set.
        assertNotNull(header.findViewById<ImageView>(R.id.headerImage).drawable)
        assertEquals("Versión 1.1.34", main.findViewById<TextView>(R.id.versionText).text.toString())

        // Drawer links.
        for ((id, url) in listOf(R.id.telegram to "http://t.me/ExampleChannel",
                R.id.facebook to "https://www.facebook.com/ExamplePage", R.id.playkids to "https://kids.example")) {
            // Each drawer item must start a view intent with its page.
            nav.menu.performIdentifierAction(id, 0)
            assertEquals(url, started(main).dataString)
        }

        // Options menu: rate falls back to the web page when no market app is installed.
        shadowOf(app).checkActivities(true)
        // With checkActivities on, a start that no registered activity can handle fails, so rate
        // finds no market app and falls back. The https browser registered here lets that fallback
        // start.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("com.example.browser", "Browser"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("com.example.browser", "Browser"),
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        menu.performIdentifierAction(R.id.action_qualify, 0)
        assertEquals("https://play.google.com/store/apps/details?id=com.pelridex.duoplay", started(main).dataString)
        // Turned off again, so the share chooser starts without a registered handler.
        shadowOf(app).checkActivities(false)
        menu.performIdentifierAction(R.id.action_share, 0)
        val chooser = started(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent is wrapped in the chooser's EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("¡Prueba esta app!\nhttp://www.app.example/", share.getStringExtra(Intent.EXTRA_TEXT))
        menu.performIdentifierAction(R.id.preferences, 0)
        assertEquals(SettingsActivity::class.java.name, started(main).component?.className)

        // Logout asks first; confirming signs out and returns to the splash screen.
        nav.menu.performIdentifierAction(R.id.logout, 0)
        // Idles first so the confirmation dialog appears, and again after confirming so the
        // sign-out completes.
        TestEnv.idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        TestEnv.idle()
        // Confirming signs the user out, so no current user remains.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(main.isFinishing)
        assertEquals(SplashActivity::class.java.name, started(main).component?.className)
    }
}
