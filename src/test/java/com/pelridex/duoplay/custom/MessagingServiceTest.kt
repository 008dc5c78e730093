/*
 * Drives MessagingService directly through Robolectric, sending on one service instance first a
 * data-only message, then one with notification keys, then a new token. The shadow
 * NotificationManager collects what the service posts, so the first check sees nothing and the
 * second finds exactly one notification, whose channel, texts and content intent are checked. The
 * token is then looked for among the error-level logs under the Messaging tag.
 */
package com.pelridex.duoplay.custom

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.pelridex.duoplay.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Push messages become notifications that open MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    @Test
    fun notificationMessageIsPostedDataOnlyIsNotAndTokenIsLogged() {
        val service = Robolectric.setupService(MessagingService::class.java)
        val manager = shadowOf(service.getSystemService(NotificationManager::class.java))

        // A bundle with only an ordinary key and no gcm.n.* entries gives a message without a
        // notification part.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("id", "1") }))
        assertTrue(manager.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // gcm.n.e set to 1, with the title and body keys, gives this message a notification
            // part.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Nuevo estreno")
            putString("gcm.n.body", "Ya puedes ver El último guardián")
        }))
        // single() fails unless exactly one notification was posted in all, so the data-only
        // message must still have added none.
        val n = manager.allNotifications.single()
        assertEquals("com.pelridex.duoplay.NOTIFICATION_CHANNEL", n.channelId)
        assertEquals("Nuevo estreno", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ya puedes ver El último guardián", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
        assertTrue(shadowOf(n.contentIntent).isImmutable)

        service.onNewToken("tok123")
        assertTrue(ShadowLog.getLogsForTag("Messaging").any { it.type == Log.ERROR && it.msg.contains("tok123") })
    }
}
